/*
 * Marks a field to be checked by NumericRule, which passes one or more digits.
 */
package com.mobsandgeeks.saripaar.annotation;

import com.mobsandgeeks.saripaar.rule.NumericRule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field must hold digits only, and at least one.
 */
@ValidateUsing(NumericRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Numeric {
    int sequence() default -1;

    int messageResId() default -1;

    /**
     * The default text for a field that fails the check.
     */
    String message() default "Numbers only";
}
