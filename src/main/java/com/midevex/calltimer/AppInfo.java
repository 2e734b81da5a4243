/*
 * Plain holder for an app's name, link and image link. Each of the three strings stays null until
 * its setter runs, and the getters return exactly what was set, with no checks.
 */
package com.midevex.calltimer;

 public class AppInfo 
{
	// Class for appname , appurl ,appimg
    private String appName,appUrl,imgUrl;
    // Getter and setter methods
	public String getAppName() 
	{
	    return appName;
	}
	public String getAppUrl() 
	    {
	        return appUrl;
	    }
	public String getImgUrl() 
	    {
	        return imgUrl;
	    }
	public void setAppName(String appName) 
	    {
	        this.appName = appName;
	    }
	public void setAppUrl(String appUrl) 
	    {
	        this.appUrl = appUrl;
	    }
	public void setImgUrl(String imgUrl) 
	    {
	        this.imgUrl = imgUrl;
	    }
}
