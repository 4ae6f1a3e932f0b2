/*
 * Carries one timeline entry: an int image value plus time and content strings, with an empty
 * constructor for filling by setters and a full one.
 */
package com.cyvevik.model;

public class TimeLineModel {

private int imageview;  
private String textTime;  
private String textContent; 
  
/**
 * The no-argument constructor leaves both strings null and the image value 0.
 */
public TimeLineModel() {  
  
    super();  
}  
  
public TimeLineModel(int imageview, String textTime, String textContent) {  
    super();  
    this.imageview = imageview;  
    this.textTime = textTime;  
    this.textContent = textContent;  
}  
  
public int getImageview() {
    return imageview;  
}  
  
public void setImageview(int imageview) {
    this.imageview = imageview;  
}  
 
public String getTextTime() {  
    return textTime;  
}
 
public void setTextTime(String textTime) {  
    this.textTime = textTime;  
}  
  
public String getTextContent() {  
    return textContent;  
}
  
public void setTextContent(String textContent) {
    this.textContent = textContent;  
} 
  
  
}
