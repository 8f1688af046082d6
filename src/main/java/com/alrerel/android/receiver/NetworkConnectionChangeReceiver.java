/*
 * Watches the connectivity-change broadcast and compares the state read from Network with the last
 * known state in the shared Network.$STATE. When the state differs, it tells each listener in the
 * static mListeners list the old and new values, then stores the new state. register creates a
 * receiver for a context and records it in a static map, and unregister later looks it up by that
 * same context.
 */
package com.alrerel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alrerel.android.IConstant;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkConnectionChangeReceiver extends BroadcastReceiver implements IConstant
{
     
     /**
      * Static, so it is shared by every receiver instance, and each registered receiver notifies
      * all listeners.
      */
     public static ArrayList<EventHandler> mListeners = new ArrayList<NetworkConnectionChangeReceiver.EventHandler>();
     
     @Override 
     public void onReceive(Context context, Intent intent) 
     {
          
          if(intent.getAction().equals(NET_CHANGE_ACTION))
          {
               int state = Network.getNetworkState(context);
               // Broadcasts that report an unchanged state notify no one.
               if(Network.$STATE != state)
               {
                    if(mListeners.size()>0)//通知监听者网络状态改变
                    for(EventHandler listener:mListeners){
                         // Listeners receive the previous state, which is why $STATE is
                         // overwritten only after this loop.
                         listener.onNetworkChange(Network.$STATE, state);
                    }
                    Network.$STATE = state;
               }
          }
     }
     //定义网络状态改变
     public interface EventHandler
     {
          void onNetworkChange(int oldState, int newState);
     }
     
     
     
     /**
      * Holds at most one receiver per context, because a later put for the same context replaces
      * the earlier entry.
      */
     private static HashMap<Context, NetworkConnectionChangeReceiver> map = new HashMap<Context, NetworkConnectionChangeReceiver>();
     
     private static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
     
     /**
      * 注册网络状态改变广播接受服务
      * */
     public static final NetworkConnectionChangeReceiver register(Context ctx){
          
          IntentFilter filter = new IntentFilter(NET_CHANGE_ACTION);
          
          final NetworkConnectionChangeReceiver mReceiver = new NetworkConnectionChangeReceiver(); 
          ctx.registerReceiver(mReceiver,filter);
          // Receivers are keyed by the context itself, so each instance unregisters its own.
          map.put(ctx,mReceiver);
          
          return mReceiver;
     }
     
     public static final void unregister(Context ctx){
          // If nothing is stored for this context, nothing is unregistered.
          final NetworkConnectionChangeReceiver mReceiver = map.remove(ctx);
          if(mReceiver != null){
               ctx.unregisterReceiver(mReceiver);
          }
     }
     
}
