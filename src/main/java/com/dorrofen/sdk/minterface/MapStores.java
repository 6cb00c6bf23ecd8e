/*
 * Keeps string-to-string maps that convert to and from JSON object text. The nested store classes
 * add no members; they only give each kind of data its own type. Values come in through put or
 * loadJson and go out through get, getFloat, getMap or toJson, and all of these share the one map
 * field.
 */
package com.dorrofen.sdk.minterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapStores
{
  public static class SettingsStore
    extends MapStores.JsonStringMap
  {
  }
  
  public static class UserInfoStore
    extends MapStores.JsonStringMap
  {
  }
  
  public static class ChannelInfoStore
    extends MapStores.JsonStringMap
  {
  }
  
  public static class PayInfoStore
    extends MapStores.JsonStringMap
  {
  }
  
  public static class RoleInfoStore
    extends MapStores.JsonStringMap
  {
  }
  
  public static class ConfigStore
    extends MapStores.JsonStringMap
  {
  }
  
  public static class JsonStringMap
  {
    /**
     * This field is public and is also returned by getMap, so changes made through either show up
     * in get and toJson.
     */
    public Map<String, String> map;
    
    public JsonStringMap()
    {
      if (this.map == null) {
        this.map = new HashMap<String, String>();
      }
    }
    
    public void put(String key, String value)
    {
      this.map.put(key, value);
    }
    
    public HashMap<String, String> getMap()
    {
      return (HashMap)this.map;
    }
    
    // Missing keys are stored with an empty value and returned as "".
    public String get(String key)
    {
      String v = this.map.get(key);
      if (v == null)
      {
        this.map.put(key, "");
        v = "";
      }
      return v;
    }
    
    /**
     * Reads through get, so a missing key is also recorded as "". A stored "" gives 0.0, and "1.5"
     * gives 1.5f.
     */
    public float getFloat(String key)
    {
      String v = get(key);
      return !"".equals(v) ? Float.parseFloat(v) : 0.0F;
    }
    
    public String toJson()
    {
      JSONObject jo = new JSONObject();
      Iterator<Map.Entry<String, String>> entries = this.map.entrySet().iterator();
      while (entries.hasNext())
      {
        Map.Entry<String, String> entry = entries.next();
        String key = entry.getKey();
        String value = entry.getValue();
        try
        {
          // Each value goes in as a string, so "3" is written as "3" in the JSON text, not as the
          // number 3.
          jo.put(key, value);
        }
        catch (JSONException e)
        {
          throw new RuntimeException(e);
        }
      }
      return jo.toString();
    }
    
    /**
     * Clearing first means a load replaces every earlier entry. If parsing fails, the map keeps
     * only the entries read before the error.
     */
    public void loadJson(String jsonStr)
    {
      this.map.clear();
      try
      {
        JSONObject jo = new JSONObject(jsonStr);
        Iterator<String> iter = jo.keys();
        while (iter.hasNext())
        {
          String sKey = iter.next();
          String sValue = jo.getString(sKey);
          put(sKey, sValue);
        }
      }
      catch (JSONException e) {}
    }
  }
}
