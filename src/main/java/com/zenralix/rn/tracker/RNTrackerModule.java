/*
 * Forwards React Native JavaScript calls to the static Tracker API, one bridge method per Tracker
 * call, and keeps no state of its own beyond the stored context. Most methods pass their arguments
 * through unchanged. setUserProperty first narrows the incoming Dynamic to a boolean, double,
 * string or null. trackJson and timeEventEndWithProperties copy a JS object entry by entry into an
 * EventProperties.Builder and pass the built result on.
 */
package com.zenralix.rn.tracker;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.zenralix.tracker.EventProperties;
import com.zenralix.tracker.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RNTrackerModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext mReactContext;
    /**
     * getName reads this field, so JS finds the module under whatever value it holds at that
     * moment; the field is not final.
     */
    public static String RN_NAME = "TrackerModule";
    public RNTrackerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        // A new empty map is built on each call, so the module exports no constants to JS.
        HashMap<String,Object> map=new HashMap<>();
        //通过map，可以容易的将Java 的常量，传递到js里面,同理也可以获取
        return map;
    }

    @Override
    public String getName() {
        return RN_NAME;
    }
    @ReactMethod
    public void login(String loginId){
        Tracker.login(loginId);
    }
    @ReactMethod
    public void logout(){
        Tracker.logout();
    }

    @ReactMethod
    public void refreshBaseUserProperty(){
        Tracker.refreshBaseUserProperty();
    }

    @ReactMethod
    public void setUserProperty(String key,Dynamic value){
        // The bridge hands any JS value over as a Dynamic; null, a map or an array is kept as null.
        switch (value.getType()){
            case Boolean: Tracker.setUserProperty(key,value.asBoolean()); break;
            // Every JS number arrives as a double, so an integer 5 is passed on as 5.0.
            case Number: Tracker.setUserProperty(key,value.asDouble()); break;
            case String: Tracker.setUserProperty(key,value.asString()); break;
            default: Tracker.setUserProperty(key,null);
        }
    }

    @ReactMethod
    public void timeEventEnd(String event){
        Tracker.timeEventEnd(event);
    }

    @ReactMethod
    public void timeEventStart(String event){
        Tracker.timeEventStart(event);
    }

    @ReactMethod
    public void trackEventName(String event){
        Tracker.trackEventName(event);
    }

    @ReactMethod
    public void trackJson(String event, ReadableMap data){
        EventProperties.Builder builder=new EventProperties.Builder();
        // A null map still tracks the event, with nothing added to the builder. Otherwise each key
        // and its value are copied as the entry iterator returns them.
        if(data!=null){
            Iterator<Map.Entry<String,Object>> iter=data.getEntryIterator();
            while (iter.hasNext()){
                Map.Entry<String, Object> next = iter.next();
                builder.put(next.getKey(),next.getValue());
            }
        }
        Tracker.trackJson(event,builder.build());
    }

    @ReactMethod
    public void trackSingleProperty(String event,String key,String value){
        Tracker.trackSingleProperty(event,key,value);
    }

    @ReactMethod
    public void updateAndroidId(){
        Tracker.updateAndroidId();
    }

    @ReactMethod
    public  void timeEventEndWithProperties(String event,ReadableMap readableMap){
        // This is the same copy as in trackJson: a null map ends the timed event with an empty
        // builder.
        EventProperties.Builder builder=new EventProperties.Builder();
        if(readableMap!=null){
            Iterator<Map.Entry<String,Object>> iter=readableMap.getEntryIterator();
            while (iter.hasNext()){
                Map.Entry<String, Object> next = iter.next();
                builder.put(next.getKey(),next.getValue());
            }
        }
        Tracker.timeEventEndWithProperties(event,builder.build());
    }
}
