/*
 * Holds one temperature and humidity reading: node id, measured temperature, measured humidity and
 * time, each as a string with a getter and setter.
 */
package com.cyvevik.model;

public class DataModel {
	//温湿度数据
	private String mNodeID;//节点ID
	/**
	 * Readings are strings, so numeric work must parse them first; unset fields stay null.
	 */
	private String mTem;//实际温度
	private String mHem;//实际湿度
	private String mDate;//时间

	public String getmNodeID() 
	{
		return mNodeID;
	}

	public void setmNodeID(String _mNodeID) 
	{
		this.mNodeID = _mNodeID;
	}

	public String getmTem() 
	{
		return mTem;
	}

	public void setmTem(String _mTem) 
	{
		this.mTem = _mTem;
	}

	public String getmHem() 
	{
		return mHem;
	}

	public void setmHem(String _mHem) 
	{
		this.mHem = _mHem;
	}

	public String getmDate() 
	{
		return mDate;
	}

	public void setmDate(String _mDate) 
	{
		this.mDate = _mDate;
	}
}
