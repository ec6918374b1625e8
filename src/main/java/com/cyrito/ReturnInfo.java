/*
 * Holds a server reply as succ, info and id. The no-argument constructor leaves them empty and
 * zero, and the string constructor fills them from a JSON array of objects. Getters and setters
 * give plain access to the three fields.
 */
package com.cyrito;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import java.io.StringReader;

public class ReturnInfo 
{
	private String succ;
	private String info;
	private int id;
	
    public ReturnInfo()
    {
    	succ = "";
    	info = "";
    	id = 0;
    }
    
    @SuppressLint("NewApi")
	public ReturnInfo(String jsonData)
    {
    	succ = "";
    	info = "";
    	id = 0;
    	try
    	{
    		// "-1" or an empty reply sets succ to "1" with a network/server failure message and
    		// skips parsing.
    		if(jsonData.equals("-1")||jsonData.equals(""))
    		{
    			succ = "1";
    			info = "提交失败,请检查网络是否连接正确或者服务器是否开启！";
    			return;
    		}
    		
    	    JsonReader reader = new JsonReader(new StringReader(jsonData));  
    	    // Each object can overwrite the fields, so the last one wins, e.g.
    	    // [{"succ":"0","info":"ok","id":"12"}] gives succ "0", info "ok" and id 12.
    	    reader.beginArray();  
    	    while (reader.hasNext()) 
    	    {  
    	    	reader.beginObject();  
    	    	
    	    	while (reader.hasNext()) 
    	        {  
    	    		String tagName = reader.nextName();  
    	    		if (tagName.equals("succ")) 
    	    		{  
    	    			succ = reader.nextString();  
    	    		} 
    	    		else if (tagName.equals("info"))
    	    		{  
    	    			info = reader.nextString();  
    	    		} 
    	    		else if (tagName.equals("id"))
    	    		{  
    	    			// The id is read as text, then parsed as an int.
    	    			id = Integer.parseInt(reader.nextString());  
    	    		}
    	        }  
    	    	reader.endObject();  
    	    }  
    	    reader.endArray();  
    	}
    	catch(Exception e)
    	{
    		// Any parse error is only printed; fields keep whatever values were set before the
    		// failure.
    		e.printStackTrace();
    	}
    }
    
    public void setSucc(String succVal)
    {
    	this.succ = succVal;
    }
    
    public String getSucc()
    {
    	return succ;
    }
    
    public void setInfo(String infoVal)
    {
    	this.info = infoVal;
    }
    
    public String getInfo()
    {
    	return info;
    }
    
    public void setId(int idVal)
    {
    	this.id = idVal;
    }
    
    public int getId()
    {
    	return id;
    }
}
