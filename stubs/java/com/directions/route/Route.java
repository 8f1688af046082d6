/* Stand-in for the directions library, which no package registry serves: a route found. */
package com.directions.route;

public class Route {
}
