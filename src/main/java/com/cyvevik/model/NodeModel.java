/*
 * Describes one measuring node as strings with a getter and setter each: its identifiers, the
 * equipment it belongs to, name, type, validity flag and upper and lower temperature and humidity
 * limits. Instances are collected in SysParameter.listNodeInfo.
 */
package com.cyvevik.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets whole instances be written with Java serialization, for example
 * as a Serializable extra in an Intent or Bundle.
 */
public class NodeModel implements Serializable{
	private String mNode_ID; //测点ID
	private String mNode_No;//节点MAC
	private String mEquip_ID;//设备ID
	private String mNode_CustomNo;
	private String mNode_Name;
	/**
	 * Limits are strings, so range checks must parse them first; an unset limit is null.
	 */
	private String mNode_MaxTem;
	private String mNode_MinTem;
	private String mNode_MaxHem;
	private String mNode_MinHem;
	private String mNode_IsValidate;
	private String mNode_Type;
	
	public String getmNode_ID() {
		return mNode_ID;
	}
	public void setmNode_ID(String _mNode_ID)
	{
		this.mNode_ID = _mNode_ID;
	}

	public String getmNode_No()
	{
		return mNode_No;
	}

	public void setmNode_No(String _mNode_No)
	{
		this.mNode_No = _mNode_No;
	}


	public String getmEquip_ID()
	{
		return mEquip_ID;
	}

	public void setmEquip_ID(String _mEquip_ID)
	{
		this.mEquip_ID = _mEquip_ID;
	}

	public String getmNode_CustomNo()
	{
		return mNode_CustomNo;
	}

	public void setmNode_CustomNo(String _mNode_CustomNo)
	{
		this.mNode_CustomNo = _mNode_CustomNo;
	}

	public String getmNode_Name()
	{
		return mNode_Name;
	}

	public void setmNode_Name(String _mNode_Name)
	{
		this.mNode_Name = _mNode_Name;
	}

	public String getmNode_MaxTem() 
	{
		return mNode_MaxTem;
	}

	public void setmNode_MaxTem(String _mNode_MaxTem)
	{
		this.mNode_MaxTem = _mNode_MaxTem;
	}

	public String getmNode_MinTem()
	{
		return mNode_MinTem;
	}

	public void setmNode_MinTem(String _mNode_MinTem)
	{
		this.mNode_MinTem = _mNode_MinTem;
	}

	public String getmNode_MaxHem()
	{
		return mNode_MaxHem;
	}

	public void setmNode_MaxHem(String _mNode_MaxHem)
	{
		this.mNode_MaxHem = _mNode_MaxHem;
	}

	public String getmNode_MinHem()
	{
		return mNode_MinHem;
	}

	public void setmNode_MinHem(String _mNode_MinHem)
	{
		this.mNode_MinHem = _mNode_MinHem;
	}

	public String getmNode_IsValidate()
	{
		return mNode_IsValidate;
	}

	public void setmNode_IsValidate(String _mNode_IsValidate)
	{
		this.mNode_IsValidate = _mNode_IsValidate;
	}

	public String getmNode_Type() {
		return mNode_Type;
	}

	/**
	 * The parameter shares the field's name, so this. is needed; without it the assignment would
	 * change only the parameter.
	 */
	public void setmNode_Type(String mNode_Type) {
		this.mNode_Type = mNode_Type;
	}
}
