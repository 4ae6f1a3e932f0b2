/*
 * Calls a remote SOAP 1.0 web service in the .NET style. Each public call method builds a
 * SoapObject with the shared login value plus its own arguments, then sends it through
 * getWebService. It turns property 0 of the response into a boolean, a string, a map, a list or an
 * array. Structured answers arrive as ksoap2's toString text, so GetNameValuePair scrapes
 * "name=value;" pairs out of it, and list results are split on a row marker. The Get...Data
 * helpers only build "!,01,<length>,<fields>,#" command strings, which callers then pass to the
 * batch upload calls. GetEquipUpdateInfo also writes into SysParameter, BluetoothLeService.node
 * and the SQLite store.
 */
package com.cyvevik.biz;

import android.content.Context;

import com.example.bluetoothlegatt.BluetoothLeService;
import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * No method changes the instance fields after construction, so one object can serve many calls in
 * a row to the same server.
 */
public class WebService {

	/**
	 * 命名空间
	 */
	 String strNameSpace = "http://vendor.example/";

	/**
	 * 登录信息
	 */
	 String strLogin = "i03hb0G3is0=,ef3JEkYLnWEBtNUCU22wRg==";
	 String Equip_ID;
	 /**
	  * strWebAddr is the base address that getWebService adds "/webservice/Service.asmx" to.
	  * strEquipNo is set by the two-argument constructor.
	  */
	 String strEquipNo,strWebAddr;
	 private SQLite sqLite;

	/**
	 * Leaves strWebAddr null, so on this instance only getWebService2, which takes its own
	 * address, reaches a real endpoint.
	 */
	public WebService(){}
	
	/**
	 * WebAddr should be the scheme and host with no trailing slash, because the service path is
	 * appended starting with "/".
	 */
	public WebService(String carno,String WebAddr){
		strEquipNo = carno;
		strWebAddr = WebAddr;
	}
	
	/**
	 * 执行soapObject
	 * 
	 * @return SoapObject对象
	 */
	public SoapObject getWebService(SoapObject strSoapObject,
			String strMethodName) {
		// 返回的结果对象
		SoapObject token = null;
		// 服务地址
		String strWebServiceUrl = strWebAddr+"/webservice/Service.asmx";
		// 方法名称
		String strMethod = "http://vendor.example/" + strMethodName;

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		// bodyOut and setOutputSoapObject both install the same request. dotNet = true makes
		// ksoap2 write the parameters namespace-qualified, in the form ASMX services expect.
		envelope.bodyOut = strSoapObject;
		envelope.dotNet = true;

		envelope.setOutputSoapObject(strSoapObject);

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(strWebServiceUrl);

		// Every transport, parse or server fault is only printed here. Callers get null instead of
		// an exception and cannot tell one failure from another.
		try {
			// 调用WebService
			httpTransportSE.call(strMethod, envelope);

			// getResponse yields null when the body has no result. It throws when the body is a
			// SOAP fault, and the last catch absorbs that, so a fault also ends as null.
			if (envelope.getResponse() != null) {

				// Returns the whole response element, not getResponse's child, so every caller
				// reads the actual result with getProperty(0).
				token = (SoapObject) envelope.bodyIn;
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Null means either no answer or a failed call. It is never an empty SoapObject produced
		// by this method.
		return token;
	}

	/**
	 * 执行soapObject
	 * 
	 * @return SoapObject对象
	 */
	public SoapObject getWebService2(String strWebServiceUrl,
			SoapObject strSoapObject, String strMethodName) {
		// 返回的结果对象
		SoapObject token = null;
		// 服务地址
		String strEndPoint = strWebServiceUrl + "/webservice/Service.asmx";
		// 方法名称
		String strMethod = "http://vendor.example/" + strMethodName;

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);

		// Same steps as getWebService, but the base address is a parameter instead of strWebAddr.
		// This lets a call reach another host regardless of how the instance was built.
		envelope.bodyOut = strSoapObject;
		envelope.dotNet = true;
		// 设置传出对象
		envelope.setOutputSoapObject(strSoapObject);

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(strEndPoint);

		try {
			// 调用WebService
			httpTransportSE.call(strMethod, envelope);

			if (envelope.getResponse() != null) {

				token = (SoapObject) envelope.bodyIn;
			}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// As in getWebService, null is the only failure signal.
		return token;
	}
	
    /** 
     * 获取字符串中，某个属性的值 
     * @param strSrc 源字符串 
     * @param strName 属性名 
     * @return 该属性名对应的属性值 
     */  
    public String GetNameValuePair( String strSrc, String strName ) {  
        // The value is taken after the last '=' that lies between the name and the first following
        // ';'. For "anyType{Car_ID=12; Car_No=A1; }" with name "Car_No", that gives "A1".
        String strValue = null;  
        String returnValue = null;  
        int nPos = -1;  
        int nFrom = 0;  
        int nTo = 0;  
          
        strValue = strName;  
        // Uses the first occurrence anywhere in the text, even inside a longer key. Callers
        // therefore rely on key names that do not appear within one another, or within earlier
        // values.
        nPos = strSrc.indexOf(strValue);  
          
        // A name that is not present gives null, and callers store that null in their maps as it
        // is.
        if( nPos == -1 ) {  
            return returnValue;  
        }  
          
        // The scan starts at the name itself, so '=' signs of earlier pairs never affect nFrom.
        for( int pos = nPos; pos < strSrc.length();pos++ ) {  
            // Every '=' moves nFrom, so a value that itself contains '=' returns only the text
            // after its last '='.
            if( strSrc.charAt(pos) == '=' ) {  
                nFrom = pos + 1;  
            }  
              
            // Stops at the first ';', which ksoap2 writes after each property value.
            if( strSrc.charAt(pos) == ';') {  
                nTo = pos;  
                break;  
            }  
        }  
          
        // nTo stays 0 when no ';' follows, and an empty value such as "X=;" makes nFrom equal nTo.
        // Both cases return null instead of an empty string.
        if( nFrom < strSrc.length() &&  
            nFrom < nTo ) {  
            returnValue = strSrc.substring(nFrom, nTo);      
        }else{  
            return null;  
        }  
          
        return returnValue;  
    }  
	
    /** 
     * 根据设备编号获取设备信息 
     * @param strEquipNo 设备编号 
     * @return 设备信息 
     */  
    public HashMap<String, String> GetEquipInforByEquipNo( String strEquipNo ) {

        // Null means the call failed or had no result. Otherwise the map always holds the same
        // full key set.
        HashMap<String, String> mapEquipInfp = null;
        SoapObject info = null;      
        String strWebServiceName = "GetEquipInforByEquipEnterInfo";
        String strResult = null;  
          
        // 设置要传递给WebService的参数值  
        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
          
        // Every request carries strLogin under the key "LogionInfor". This key has to match the
        // server's parameter name character for character.
        rpc.addProperty( "LogionInfor", strLogin );  
        rpc.addProperty( "strEquipNo", strEquipNo );     
          
        // Request and method name must agree: getWebService builds the SOAPAction from the same
        // strWebServiceName.
        info = getWebService( rpc, strWebServiceName );
         
        if(info != null){
            // Property 0 is the result element. Its toString renders the nested record as
            // "name=value;" text for GetNameValuePair.
            strResult = info.getProperty(0).toString(); 
        }
	    
	    if(strResult != null){	    	
	    	
	    	// Server keys with the Car_ prefix are stored under the Equip_ names the rest of the
	    	// app reads.
	    	mapEquipInfp = new HashMap<String,String>();
	    	
	    	mapEquipInfp.put("Equip_ID",GetNameValuePair(strResult,"Car_ID"));
	    	mapEquipInfp.put("Equip_No", GetNameValuePair(strResult,"Car_No"));
	    	mapEquipInfp.put("Equip_UploadInterval", GetNameValuePair(strResult,"Car_UploadInterval"));
	    	// Keys the service does not supply get fixed defaults or null, so readers of the map
	    	// never meet a missing key.
	    	mapEquipInfp.put("Equip_ISAlarmForEquip", "1");
	    	mapEquipInfp.put("WebserviceUrl", null);
	    	mapEquipInfp.put("WebservicePort", null);
	    	mapEquipInfp.put("SoundWhisht", "0");
	    	mapEquipInfp.put("Equip_Name", GetNameValuePair(strResult,"Car_Name"));
	    	mapEquipInfp.put("SimNum", "0");
	    	mapEquipInfp.put("OtherWebserviceUrl", "0");
	    	mapEquipInfp.put("OtherWebservicePort", "0");
	    	mapEquipInfp.put("PrintInterval", "5");
	    	mapEquipInfp.put("Password", "888888");
	    	mapEquipInfp.put("Equip_Tel", null);
	    	mapEquipInfp.put("IsSending", "false");
	    	mapEquipInfp.put("IsUnLoading", "false");
	    	mapEquipInfp.put("SendDate", null);
	    	mapEquipInfp.put("EndDate", null);
	    	mapEquipInfp.put("UnLoadBeginEndTime", null);
	    	GetNameValuePair(strResult,"Car_DoorNo");
	    	// The server renders a nil column as the literal "anyType{}", so that text is turned
	    	// into null and not stored as a door number.
	    	if("anyType{}".equals(GetNameValuePair(strResult,"Car_DoorNo"))){
	    		mapEquipInfp.put("DoorNo", null);
	    	}else{
	    		mapEquipInfp.put("DoorNo", GetNameValuePair(strResult,"Car_DoorNo"));
	    	}
	    	mapEquipInfp.put("BatchNo", null);
	    	mapEquipInfp.put("UnLoadLotNumber", null);
	    	// The Bluetooth entries copy the current SysParameter values, not anything from the
	    	// server.
	    	mapEquipInfp.put("BluetoothName", SysParameter.strBluetoothName);
	    	mapEquipInfp.put("BluetoothAddr", SysParameter.strBluetoothAddr);
	    	mapEquipInfp.put("CompanyName", GetNameValuePair(strResult,"Enter_Name"));
	    	// Same nil check as the door number. A driver name of "anyType{}" becomes null.
	    	if("anyType{}".equals(GetNameValuePair(strResult,"Car_DriverName"))){
	    		mapEquipInfp.put("DriverName", null);
	    	}else{
	    		mapEquipInfp.put("DriverName", GetNameValuePair(strResult, "Car_DriverName"));
	    	}
	    	if("anyType{}".equals(GetNameValuePair(strResult, "Car_CellPhoneNo"))){
	    		mapEquipInfp.put("CellPhoneNo", null);
	    	}else{
	    		mapEquipInfp.put("CellPhoneNo", GetNameValuePair(strResult, "Car_CellPhoneNo"));
	    	}
	    	mapEquipInfp.put("PrintBluetoothAddr", SysParameter.strPrintBluetoothAddr);
	    	// Car_State is copied raw, with no nil check, so it may hold "anyType{}".
	    	mapEquipInfp.put("Car_State", GetNameValuePair(strResult, "Car_State"));
	    }
	    
	    return mapEquipInfp;  
    }
    
    /**
	 * 获取节点信息，返回节点List对象
	 */
	public ArrayList<NodeModel> GetNodeInfo(String strEquipId) {
		SoapObject info = null;
		String strWebServiceName = "GetNodeInfo";

		ArrayList<NodeModel> listNode = null;
		String strResult = null;

		// Asks for the node list of one piece of equipment. The reply holds one
		// "Table=anyType{...}" block per node.
		SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

		rpc.addProperty("LogionInfor", strLogin);
		rpc.addProperty("Node_Type", "");
		rpc.addProperty("Equip_ID", strEquipId);
		NodeModel node;
		// A failed call leaves strResult null and the method returns null instead of an empty
		// list.
		info = getWebService(rpc, strWebServiceName);

		if (info != null) {
			strResult = info.getProperty(0).toString();
		}
		if (strResult != null) {
			// split uses a regular expression, but this marker has no special characters. buf[0]
			// is the text before the first row and is skipped, so rows start at index 1. For
			// example, "R Table=anyType{Node_No=3; } Table=anyType{Node_No=4; }" gives three
			// pieces and two nodes.
			String[] buf = strResult.split("Table=anyType");
			// split drops trailing empty strings, so text made only of the marker gives an empty
			// array and a null list. Text with no marker gives one piece and an empty list.
			if(buf.length>0){
				listNode = new ArrayList<NodeModel>();
			}
			for (int i = 1; i < buf.length; i++) {
				node = new NodeModel();

				node.setmNode_ID(GetNameValuePair(buf[i], "Node_ID"));
				node.setmNode_No(GetNameValuePair(buf[i], "Node_No"));
				node.setmEquip_ID(GetNameValuePair(buf[i], "Equip_ID"));
				// The server's Node_OrderId fills the custom number field.
				node.setmNode_CustomNo(GetNameValuePair(buf[i], "Node_OrderId"));	
				node.setmNode_Name(GetNameValuePair(buf[i], "Node_Name"));
				node.setmNode_MaxTem(GetNameValuePair(buf[i], "Node_MaxTem"));
				node.setmNode_MinTem(GetNameValuePair(buf[i], "Node_MinTem"));
				node.setmNode_MaxHem(GetNameValuePair(buf[i], "Node_MaxHem"));
				node.setmNode_MinHem(GetNameValuePair(buf[i], "Node_MinHem"));
				node.setmNode_IsValidate(GetNameValuePair(buf[i], "Node_IsValidate"));
				
				// The node type is never sent by this service, so it is cleared explicitly.
				node.setmNode_Type(null);

				listNode.add(node);
			}

		}
		return listNode;
	}
	
	 /**
	  * Success means only that the service answered. The returned text is read into strResult but
	  * never checked, so a reply reporting rejection still gives true.
	  */
	 public boolean RevBatchX81Data(String data){  
		  boolean result = false; 		  
		  SoapObject info = null;       	        
		  String strWebServiceName = "RevBatchX81DataCarryType";      
		   
		  String strResult = null;         
		    
		  SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);       
		            
		  rpc.addProperty("LogionInfor", strLogin);       
		  // data is expected to be a framed command such as one built by GetX81Data.
		  rpc.addProperty("CmdContent", data);   
		  
		  info = getWebService(rpc, strWebServiceName);  
		   
		  if(info != null){
			  strResult = info.getProperty(0).toString();       
			  result = true;
		  }       
		  	   
		  return result;  
	 }
	 
	 public String GetX81Data(String strEquipID,String iUpNodeId,String iTm,String iHm,String fVoltage,String strRSSI,String strIsAlarm,String formattedDate,String strEquipType ){
		 String strCmd = "!,01,";
		 // The alarm flag is placed before the voltage, which is not the parameter order. The
		 // receiver reads fields by position, so this order has to be kept.
		 String strData = strEquipID + "," + iUpNodeId + "," + iTm + "," + iHm + "," + strIsAlarm + "," + fVoltage + "," + strRSSI + "," + formattedDate + "," + strEquipType;
		 
		 // The length is the character count of the data part only. For example, strData "A,B"
		 // gives "!,01,3,A,B,#".
		 strCmd = strCmd + strData.length() + "," + strData + ",#";
		 
		 return strCmd;
	 }
	 
	 /**
	     * 获取温湿度gps组装数据
	     * @param EquipID 车号
	     * @param Latitude 纬度
	     * @param Longitude 经度
	     * @param Speed 速度
	     * @param DeclinationDirection 偏转方向
	     * @param ReceiveSatelliteCount 接收到的卫星数目
	     * @param Status 状态
	     * @param TemInfor 组装数据内容
	     * @param CREATED_DATE 创建时间
	     */ 
		public String GetTrackData(String EquipID, String Latitude,String Longitude, String Speed, String DeclinationDirection,String ReceiveSatelliteCount,String Status,String TemInfor,String CREATED_DATE){
			String strCmd = "!,01,";
			// Fields are joined in parameter order. TemInfor is inserted as it is, so any commas
			// inside it become extra fields on the receiving side.
			String strData =  EquipID + "," + Latitude + "," + Longitude + "," + Speed + "," + DeclinationDirection + "," + ReceiveSatelliteCount + "," + Status + "," + TemInfor + "," + CREATED_DATE;
			// Uses the same framing as GetX81Data, where the length counts only the joined fields.
			strCmd = strCmd + strData.length() + "," + strData + ",#";
			return strCmd;
		}
		
		 /** 
	     * 状态数据 更新
	     * @param Car_ID 车号
	     * @param CarState 车状态
	     * @param LotNumber 批次号
	     * @param RecordTime 记录时间
	     */
		
	    public boolean UpdateCarStateSendRecord( String Car_ID , String CarState , String LotNumber ,
	    String RecordTime )   {  
	        boolean bResult = false;  
	          
	        SoapObject info = null;  
	          
	        // The remote method name carries the "_MobilePhone" suffix. Only the service name here
	        // differs from the Java method name.
	        String strWebServiceName = "UpdateCarStateSendRecord_MobilePhone";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("Car_ID", Car_ID);  
	        rpc.addProperty("CarState", CarState);  
	        rpc.addProperty("LotNumber", LotNumber);
	        rpc.addProperty("RecordTime", RecordTime);
	          
	        // Like the other boolean calls that parse the answer, this one counts as success only
	        // when the server literally returns true.
	        info = getWebService(rpc, strWebServiceName);  
	         
	        if(info != null){
	            strResult = info.getProperty(0).toString();
	        }
	         
	        try {
	            // Boolean.parseBoolean returns true only for "true" in any letter case, and false
	            // for null or any other text, without throwing. So a missing answer and a "false"
	            // answer both give false.
	            bResult = Boolean.parseBoolean(strResult);
	        } catch (Exception e) {
	            bResult = false;
	        }
	          
	        return bResult;  
	    }
	    
	    /** 
	     * 车辆卸货状态上传
	     * @param Car_ID 车号
	     * @param UnLoadState 卸货状态（结束或者开始）
	     * @param SendLotNumber 车批次号
	     * @param UnLoadLotNumber 卸货批次号
	     * @param RecordTime 记录时间
	     */
	    public boolean UpdateUnLoadRecord( String Car_ID , String UnLoadState , String SendLotNumber , String UnLoadLotNumber , String RecordTime )   {  
	        boolean bResult = false;  
	          
	        SoapObject info = null;  
	          
	        // The remote method uses the "_MobilePhone" suffix, like UpdateCarStateSendRecord.
	        String strWebServiceName = "UpdateUnLoadRecord_MobilePhone";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("Car_ID", Car_ID);  
	        // UnLoadState marks the start or end of unloading. Its text is passed through to the
	        // server without any check.
	        rpc.addProperty("UnLoadState", UnLoadState);  
	        rpc.addProperty("SendLotNumber", SendLotNumber);
	        rpc.addProperty("UnLoadLotNumber", UnLoadLotNumber);
	        rpc.addProperty("RecordTime", RecordTime);
	          
	        info = getWebService(rpc, strWebServiceName);  
	         
	        if(info != null){
	            strResult = info.getProperty(0).toString();
	        }
	         
	        try {
	            // An answer other than "true", or no answer at all, gives false.
	            bResult = Boolean.parseBoolean(strResult);
	        } catch (Exception e) {
	            bResult = false;
	        }
	          
	        return bResult;  
	    }
	
	    
		/**
		 * Like RevBatchX81Data, success means only that a response arrived. The returned text is
		 * not inspected.
		 */
		public boolean  RevBatchOldData(String CmdContent){
			boolean result = false;
		    SoapObject info = null;
		    
		    String strWebServiceName = "RevBatchOldDataCarryType";
		    
		    String strResult = null;
		    
		    SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);
		    
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("CmdContent", CmdContent);  
	        
	        info = getWebService(rpc, strWebServiceName);  
	         
	        if(info != null){
	            strResult = info.getProperty(0).toString();
	            result = true;
	        }
			return result;
			
		}
		
		/**
		 * Success is judged only by receiving a response, not by its content.
		 */
		public boolean UpLoadOrderNos(String CarId,String OrderLotNumber,String OrderContent,String OrderBeginTime){
			boolean result = false;
		    SoapObject info = null;
		    
		    String strWebServiceName = "UpLoadOrderNosCarryType";
		    
		    String strResult = null;
		    
		    SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);
		    
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("CarId", CarId);  
	        rpc.addProperty("OrderLotNumber", OrderLotNumber);  
	        rpc.addProperty("OrderContent", OrderContent);
	        rpc.addProperty("OrderBeginTime", OrderBeginTime);
	        
	        info = getWebService(rpc, strWebServiceName);  
	         
	        if(info != null){
	            strResult = info.getProperty(0).toString();
	            result = true;
	        }
			return result;
		}
		
		/**
		 * Unlike the upload calls, this one succeeds only when the server's answer parses as true.
		 */
		public boolean SignOrder(String CarId,String OrderLotNumber,String OrderNo,String OrderSignTime){
		    boolean bResult = false;  
	         
	        SoapObject info = null;  
	          
	        String strWebServiceName = "SignOrder";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("CarId", CarId);  
	        rpc.addProperty("OrderLotNumber", OrderLotNumber);  
	        // The argument OrderNo is sent under the plural key "OrderNos", which is the name the
	        // service expects.
	        rpc.addProperty("OrderNos", OrderNo);
	        rpc.addProperty("OrderSignTime", OrderSignTime);
	        
	        info = getWebService(rpc, strWebServiceName);  
	         
	        if(info != null){
	            strResult = info.getProperty(0).toString(); 
	        }
	         
	        try {  
	        	
	            bResult = Boolean.parseBoolean(strResult);  
	        } catch (Exception e) {  
	          
	            bResult = false;  
	        }  
	        return bResult;
			
		}
		
		/**
		 * The equipment id is not a parameter. It comes from SysParameter.strEquip_ID, which must
		 * be set before this is called.
		 */
		public boolean UploadGPSNoConv(String Latitude,String Longitude,String Speed,String DeclinationDirection,String ReceiveSatelliteCount,String Status,String TemInfor){
			boolean result = false;
			SoapObject info = null;
					
			String strWebServiceName = "UploadGPSNoConv";
			    
			String strResult = null;
		    
			SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);
					    
			rpc.addProperty("LogionInfor", strLogin);  
			rpc.addProperty("Equip_ID", SysParameter.strEquip_ID);  
			rpc.addProperty("Latitude", Latitude);
			rpc.addProperty("Longitude", Longitude);
			rpc.addProperty("Speed", Speed);  
			rpc.addProperty("DeclinationDirection", DeclinationDirection); 
			rpc.addProperty("ReceiveSatelliteCount", ReceiveSatelliteCount); 
			rpc.addProperty("Status", Status); 
			rpc.addProperty("TemInfor", TemInfor); 		       
			        
			info = getWebService(rpc, strWebServiceName);  
			 
			if(info != null){
				strResult = info.getProperty(0).toString();
				// true means only that an answer came back.
				result = true;
			}
			
			return result;
		}
		
		/**
		 * cmdContent carries previously stored GPS data as one command string. Success means only
		 * that a response came back.
		 */
		public boolean UploadOldGPSNoConv(String cmdContent){
			boolean result = false;
			SoapObject info = null;
					
			String strWebServiceName = "UploadOldGPSNoConv";
			    
			String strResult = null;
		    
			SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);
					    
			rpc.addProperty("LogionInfor", strLogin);  
			rpc.addProperty("CmdContent", cmdContent); 		  
			        
			info = getWebService(rpc, strWebServiceName);  
			 
			if(info != null){
				strResult = info.getProperty(0).toString();
				result = true;
			}
			
			return result;
		}
		
		
		public String GetBatchOrderData(String dateCarId,String dateLotNumber,String dateOrderNo,String dateBeginTime,String dateEndTime,String dateType){
			String strCmd = "!,01,";
			// Six fields are framed as "!,01,<length>,<fields>,#". The length counts the
			// characters of the comma-joined fields only.
			String strData =  dateCarId + "," + dateLotNumber + "," + dateOrderNo + "," + dateBeginTime + "," + dateEndTime + "," + dateType;
			strCmd = strCmd + strData.length() + "," + strData + ",#";
			return strCmd;
		}

		    /**
		     * Sends a framed order command such as one built by GetBatchOrderData. A response of
		     * any content counts as success.
		     */
		    public boolean RevOldBatchOrderData(String cmdContent) {
		        boolean result = false;

		        SoapObject info = null;

		        String strWebServiceName = "RevOldBatchOrderDataCarryType";

		        String strResult = null;

		        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);
		        rpc.addProperty("LogionInfor", strLogin);
		        rpc.addProperty("CmdContent", cmdContent);	        
		        
		        info = getWebService(rpc, strWebServiceName);  
		         
		        if(info != null){
		            strResult = info.getProperty(0).toString();
		            result = true;
		        }
				return result;
				
		}
	    
	    /** 
	     * 更新车状态
	     * @param Car_ID 车号
	     * @param CarState 车状态
	     */
	    public boolean UpdateCarState( String Car_ID , String CarState )   {  
	        boolean bResult = false;  
	          
	        SoapObject info = null;  
	          
	        // Only the car state is updated. No lot number or time is sent, unlike
	        // UpdateCarStateSendRecord.
	        String strWebServiceName = "UpdateCarState";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("Car_ID", Car_ID);  
	        rpc.addProperty("CarState", CarState);  
	          
	        info = getWebService(rpc, strWebServiceName);  
	         
	        if(info != null){
	            strResult = info.getProperty(0).toString();
	        }
	        
	        try {
	            // Only a literal "true" answer counts as success.
	            bResult = Boolean.parseBoolean(strResult);
	        } catch (Exception e) {
	            bResult = false;
	        }
	          
	        return bResult;  
	    }
	    
	    
	    public HashMap<String, String> GetServerSendInfoCarId(String strEquipId) {
			SoapObject info = null;
			String strWebServiceName = "GetServerSendInfoCarId";

			// Null means no answer. Otherwise the map holds the lot number plus two times, which
			// are null when absent.
			HashMap<String, String> mapSendInfo = null;
			String strResult = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("strCarId", strEquipId);

			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				mapSendInfo = new HashMap<String,String>();
				
				mapSendInfo.put("SendRecord_LotNumber", GetNameValuePair(strResult,"SendRecord_LotNumber"));
				// Server times are ISO style, with a 'T' between date and time and possibly
				// fractional seconds. Replacing 'T' with a space and keeping 19 characters gives
				// the "yyyy-MM-dd HH:mm:ss" form. This assumes the value has at least 19
				// characters.
				if(GetNameValuePair(strResult,"SendRecord_BeginTime") != null && !"anyType{}".equals(GetNameValuePair(strResult,"SendRecord_BeginTime"))){
					mapSendInfo.put("SendRecord_BeginTime", GetNameValuePair(strResult,"SendRecord_BeginTime").replace("T", " ").substring(0, 19));
				}else{
					mapSendInfo.put("SendRecord_BeginTime", null);
				}
				// The end time goes through the same nil check and trimming as the begin time. A
				// missing end time means the send record is still open.
				if(GetNameValuePair(strResult,"SendRecord_EndTime") != null && !"anyType{}".equals(GetNameValuePair(strResult,"SendRecord_EndTime"))){
					mapSendInfo.put("SendRecord_EndTime", GetNameValuePair(strResult,"SendRecord_EndTime").replace("T", " ").substring(0, 19));
				}else{
					mapSendInfo.put("SendRecord_EndTime", null);
				}
			}
			return mapSendInfo;
		}
	    
	    /**
	     * Each order in the reply is a "CarInfo=anyType{...}" block. Piece 0, before the first
	     * marker, is skipped.
	     */
	    public ArrayList<HashMap<String, String>> GetServerOrderInfoByLotNum(String OrderLotNumber) {
			SoapObject info = null;
			String strWebServiceName = "GetServerOrderInfoByLotNum";

			ArrayList<HashMap<String, String>> listOrderInfo = null;
			HashMap<String, String> mapOrderInfo = null;
			String strResult = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("OrderLotNumber", OrderLotNumber);
			
			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				
				String[] buf = strResult.split("CarInfo=anyType");
				// As with GetNodeInfo, a reply made only of markers gives a null list, while a
				// reply with no marker gives an empty list.
				if(buf.length>0){
					listOrderInfo = new ArrayList<HashMap<String,String>>();
				}
				
				for (int i = 1; i < buf.length; i++) {
					mapOrderInfo = new HashMap<String,String>();
					
					mapOrderInfo.put("Car_ID", GetNameValuePair(buf[i],"Car_ID"));
					// "Order__LotNumber" with two underscores is the server's key and the key
					// readers of this map use.
					mapOrderInfo.put("Order__LotNumber", GetNameValuePair(buf[i],"Order__LotNumber"));
					mapOrderInfo.put("Order_No", GetNameValuePair(buf[i],"Order_No"));
					// Order times are trimmed to "yyyy-MM-dd HH:mm:ss" like the send times. Nil or
					// missing values become null.
					if(GetNameValuePair(buf[i],"Order_BeginTime") != null && !"anyType{}".equals(GetNameValuePair(buf[i],"Order_BeginTime"))){
						mapOrderInfo.put("Order_BeginTime", GetNameValuePair(buf[i],"Order_BeginTime").replace("T", " ").substring(0, 19));
					}else{
						mapOrderInfo.put("Order_BeginTime", null);
					}
					if(GetNameValuePair(buf[i],"Order_EndTime") != null && !"anyType{}".equals(GetNameValuePair(buf[i],"Order_EndTime"))){
						mapOrderInfo.put("Order_EndTime", GetNameValuePair(buf[i],"Order_EndTime").replace("T", " ").substring(0, 19));
					}else{
						mapOrderInfo.put("Order_EndTime", null);
					}
					
					listOrderInfo.add(mapOrderInfo);
				}
			}
			return listOrderInfo;
		}
	    
	    
	    public HashMap<String, String> GetServerUnLoadRecordByLotNum(String LotNumber) {
			SoapObject info = null;
			String strWebServiceName = "GetServerUnLoadRecordByLotNum";

			// Null means no answer. Otherwise the map always holds four keys, and the two times
			// are null when absent.
			HashMap<String, String> mapUnLoadInfo = null;
			String strResult = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("LotNumber", LotNumber);

			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				mapUnLoadInfo = new HashMap<String,String>();
				mapUnLoadInfo.put("SendLotNumber", GetNameValuePair(strResult,"SendLotNumber"));
				mapUnLoadInfo.put("UnLoadRecord_LotNumber", GetNameValuePair(strResult,"UnLoadRecord_LotNumber"));
				// The nil check and 19-character trimming match GetServerSendInfoCarId. The value
				// must be at least 19 characters long.
				if(GetNameValuePair(strResult,"UnLoadRecord_BeginTime") != null && !"anyType{}".equals(GetNameValuePair(strResult,"UnLoadRecord_BeginTime"))){
					mapUnLoadInfo.put("UnLoadRecord_BeginTime", GetNameValuePair(strResult,"UnLoadRecord_BeginTime").replace("T", " ").substring(0, 19));
				}else{
					mapUnLoadInfo.put("UnLoadRecord_BeginTime", null);
				}
				if(GetNameValuePair(strResult,"UnLoadRecord_EndTime") != null && !"anyType{}".equals(GetNameValuePair(strResult,"UnLoadRecord_EndTime"))){
					mapUnLoadInfo.put("UnLoadRecord_EndTime", GetNameValuePair(strResult,"UnLoadRecord_EndTime").replace("T", " ").substring(0, 19));
				}else{
					mapUnLoadInfo.put("UnLoadRecord_EndTime", null);
				}
			}
			return mapUnLoadInfo;
		}
	    
	    
	    /**
	     * Returns the raw pieces around each "CarInfo=anyType" marker. Callers must skip index 0,
	     * which is the text before the first record.
	     */
	    public String[] GetServerOldDataByLotNum(String strCarId,String LotNumber){
	    	SoapObject info = null;
			String strWebServiceName = "GetServerOldDataByLotNum";

			
			String strResult = null;
			String[] buf = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("strCarId", strCarId);
			rpc.addProperty("LotNumber", LotNumber);
	    	
			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				
				buf = strResult.split("CarInfo=anyType");
				// split drops trailing empty strings, so a reply made only of markers gives an
				// empty array. That is reported as null, the same as a failed call.
				if(buf.length <=0){
					buf = null;
				}
				
			}
			return buf;
	    }
	    
	    
	    /**
	     * Works like GetServerOldDataByLotNum but selects records by time range. The result has
	     * the same layout, with index 0 the prefix.
	     */
	    public String[] GetServerOldDataByTime(String strCarId,String strBeginTime,String strEndTime){
	    	SoapObject info = null;
			String strWebServiceName = "GetServerOldDataByTime";

			
			String strResult = null;
			String[] buf = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("strCarId", strCarId);
			rpc.addProperty("strBeginTime", strBeginTime);
			rpc.addProperty("strEndTime", strEndTime);
			
			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				
				buf = strResult.split("CarInfo=anyType");
				// An empty split result is turned into null, so callers only need one check for
				// "nothing".
				if(buf.length <=0){
					buf = null;
				}
			}
			return buf;
	    }
	    
	    
	    /**
	     * Returns the server's printable text unchanged, or null when the call fails.
	     */
	    public String GetAvgTemPrintContentStr(String strCarNo,String strBegin,String strEnd,String strIntervalTime,String strCarName,String strOrderNo){
	    	SoapObject info = null;
			String strWebServiceName = "GetAvgTemPrintContentStr";

			
			String strResult = null;
			String buf = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("strCarNo", strCarNo);
			rpc.addProperty("strBegin", strBegin);
			rpc.addProperty("strEnd", strEnd);
			rpc.addProperty("strIntervalTime", strIntervalTime);
			rpc.addProperty("strCarName", strCarName);
			rpc.addProperty("strOrderNo", strOrderNo);
			
			// The six arguments are passed as they are. Their formats are whatever the server
			// accepts.
			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				
				buf = strResult;
			}
			
			if(buf == null){
				buf = null;
			}
			
			return buf;
	    }
	    
	    
	    /**
	     * Has the same arguments and null rule as GetAvgTemPrintContentStr, but calls the
	     * point-temperature variant on the server.
	     */
	    public String GetPointTemPrintContentStr(String strCarNo,String strBegin,String strEnd,String strIntervalTime,String strCarName,String strOrderNo){
	    	SoapObject info = null;
			String strWebServiceName = "GetPointTemPrintContentStr";

			
			String strResult = null;
			String buf = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("strCarNo", strCarNo);
			rpc.addProperty("strBegin", strBegin);
			rpc.addProperty("strEnd", strEnd);
			rpc.addProperty("strIntervalTime", strIntervalTime);
			rpc.addProperty("strCarName", strCarName);
			rpc.addProperty("strOrderNo", strOrderNo);
			
			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				
				buf = strResult;
			}
			
			if(buf == null){
				buf = null;
			}
			
			return buf;
	    }
	    
	    
	    
	    public boolean UpProbleFeedBack(String strUserId,String strCarId,String strTelephoneNo,String strProblemContent){
	    	
	    	boolean bResult = false;
	    	SoapObject info = null;
	    	  
	        // The remote name is "UpProblemFeedBack", spelled differently from this Java method.
	        String strWebServiceName = "UpProblemFeedBack";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("strUserId", strUserId);  
	        rpc.addProperty("strCarId", strCarId);  
	        rpc.addProperty("strTelephoneNo", strTelephoneNo);  
	        rpc.addProperty("strProblemContent", strProblemContent);	    	
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
	        try {  
	        	
	            // Only a literal "true" answer counts as a recorded report.
	            bResult = Boolean.parseBoolean(strResult);  
	        } catch (Exception e) {   
	            bResult = false;  
	        }
			
			return bResult;
	    }
	    
	    /**
	     * Calls the remote "DeleteServerNodeInfo" with the node ids and numbers joined into the
	     * strings the caller supplies.
	     */
	    public boolean DeleteServerNode(String strCarId,String strNodeIds,String strNodeNos){
	    	
	    	SoapObject info = null;
	    	boolean bResult = false;  
	          
	        String strWebServiceName = "DeleteServerNodeInfo";  
	          
	        String strResult = null; 
	        
	        SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);
	        
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("strCarId", strCarId);  
	        rpc.addProperty("strNodeIds", strNodeIds);  
	        rpc.addProperty("strNodeNos", strNodeNos);
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}  
	        try {
	            // A missing answer or anything other than "true" gives false.
	            bResult = Boolean.parseBoolean(strResult);
	        } catch (Exception e) {
	            bResult = false;
	        }
	        
	        return bResult;
	    }
	    
	    /**
	     * Sends one setValue for the listed nodes. Success requires a literal "true" answer.
	     */
	    public boolean UpdateServerThresholdInfo(String strCarId,String strNodeIds,String strNodeNos,String setValue){
	    	
	    	SoapObject info = null;
	    	boolean bResult = false;  
	          
	        String strWebServiceName = "UpdateServerThresholdInfo";  
	          
	        String strResult = null; 
	        
	        SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);
	        
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("strCarId", strCarId);  
	        rpc.addProperty("strNodeIds", strNodeIds);  
	        rpc.addProperty("strNodeNos", strNodeNos);
	        rpc.addProperty("setValue", setValue);
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}  
	        try {
	            bResult = Boolean.parseBoolean(strResult);
	        } catch (Exception e) {
	            bResult = false;
	        }
	        
	        return bResult;
	    }
	    
	    
	    /**
	     * Takes the same arguments as UpdateServerThresholdInfo but calls a different remote
	     * method.
	     */
	    public boolean UpdateServerNodeInfo(String strCarId,String strNodeIds,String strNodeNos,String setValue){
	    	SoapObject info = null;
	    	boolean bResult = false;  
	          
	        String strWebServiceName = "UpdateServerNodeInfo";  
	          
	        String strResult = null; 
	        
	        SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);
	        
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("strCarId", strCarId);  
	        rpc.addProperty("strNodeIds", strNodeIds);  
	        rpc.addProperty("strNodeNos", strNodeNos);
	        rpc.addProperty("setValue", setValue);
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}  
	        try {
	            bResult = Boolean.parseBoolean(strResult);
	        } catch (Exception e) {
	            bResult = false;
	        }
	        
	        return bResult;
	    }
	    
	    
	    /**
	     * Uses the same framing as the other builders: "!,01,", the length of the comma-joined
	     * node fields, the fields, then ",#".
	     */
	    public String GetSychNodeData(String Node_No,String Node_Self_No,String Equip_ID,String Node_Name,String Node_MaxTem,String Node_MinTem,String Node_MaxHem,String Node_MinHem){
	    	String strCmd = "!,01,";
			String strData =  Node_No + "," + Node_Self_No + "," + Equip_ID + "," + Node_Name + "," + Node_MaxTem + "," + Node_MinTem + "," + Node_MaxHem + "," + Node_MinHem;
			strCmd = strCmd + strData.length() + "," + strData + ",#";
			return strCmd;
	    }
	    
	    /**
	     * Unlike the older batch uploads, this one succeeds only when the server answers "true".
	     */
	    public boolean SynchNodeInfo(String CmdContent){
	    	SoapObject info = null;
	    	boolean bResult = false;  
	          
	        String strWebServiceName = "SynchNodeInfo";  
	          
	        String strResult = null; 
	        
	        SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);
	        
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("CmdContent", CmdContent);  
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}  
	        try {
	            bResult = Boolean.parseBoolean(strResult);
	        } catch (Exception e) {
	            bResult = false;
	        }
	        
	        return bResult;
	    }
	    
	    /**
	     * Calls the remote "GetRealTimeNodeInfo" and maps its RealTimeNode_ keys onto the same
	     * NodeModel fields GetNodeInfo fills.
	     */
	    public ArrayList<NodeModel> GetSynchNodeInfo(String strEquipId) {
	    	SoapObject info = null;
			String strWebServiceName = "GetRealTimeNodeInfo";

			ArrayList<NodeModel> listNode = null;
			String strResult = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("Equip_ID", strEquipId);
			
			NodeModel node;
			
			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				// Row splitting and the index-0 skip match GetNodeInfo, including a null list for
				// a reply made only of markers.
				String[] buf = strResult.split("Table=anyType");
				if(buf.length>0){
					listNode = new ArrayList<NodeModel>();
				}
				for (int i = 1; i < buf.length; i++) {
					node = new NodeModel();

					node.setmNode_ID(GetNameValuePair(buf[i], "RealTimeNode_ID"));
					node.setmNode_No(GetNameValuePair(buf[i], "RealTimeNode_No"));
					node.setmEquip_ID(GetNameValuePair(buf[i], "Car_ID"));
					node.setmNode_CustomNo(GetNameValuePair(buf[i], "RealTimeNode_OrderNo"));	
					node.setmNode_Name(GetNameValuePair(buf[i], "RealTimeNode_Name"));
					node.setmNode_MaxTem(GetNameValuePair(buf[i], "RealTimeNode_MaxTem"));
					node.setmNode_MinTem(GetNameValuePair(buf[i], "RealTimeNode_MinTem"));
					node.setmNode_MaxHem(GetNameValuePair(buf[i], "RealTimeNode_MaxHem"));
					node.setmNode_MinHem(GetNameValuePair(buf[i], "RealTimeNode_MinHem"));
					
					// This reply has no validity column, so every returned node is marked valid.
					node.setmNode_IsValidate("true");
					
					node.setmNode_Type(null);

					listNode.add(node);
				}

			}
			return listNode;
		}
	    
	    
	    public boolean GetEquipUpdateInfo(String strCarId,Context context) {
	    	SoapObject info = null;
			String strWebServiceName = "GetEquipUpdateInfo";

			String strResult = null;

			SoapObject rpc = new SoapObject(strNameSpace , strWebServiceName);

			rpc.addProperty("LogionInfor", strLogin);
			rpc.addProperty("strCarId", strCarId);
			
			info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			if (strResult != null) {
				
				// The reply holds equipment blocks followed by node blocks. Splitting the same
				// text on both markers gives one view for each kind of record.
				String[] buf = strResult.split("EquipInfo=anyType");
				
				String[] bufNode = strResult.split("NodeInfo=anyType");
				
				// When both kinds are present, the last equipment piece also contains the node
				// section. It is cut at the first node marker so node fields are not read as
				// equipment fields.
				if(buf.length>1 && bufNode.length> 1){
					// 设备段中去掉后面的节点信息
					buf[buf.length-1] = buf[buf.length-1].split("NodeInfo=anyType")[0];
				}else if (buf.length<=1 && bufNode.length<=1){
					// A reply with neither marker changes nothing and reports false.
					return false;
				}
				SQLite sqLite = SQLite.getInstance(context);
				for (int i = 1; i < buf.length; i++) {
					String strEquipName = GetNameValuePair(buf[i],"Car_Name");
					String strEquipUploadInterval = GetNameValuePair(buf[i], "Car_UploadInterval");
					SysParameter.strEquip_Name = strEquipName;
					try {
						// A missing or unparseable interval makes parseFloat throw, and the
						// interval falls back to 1. The raw string is still passed on to the
						// database.
						SysParameter.strEquip_UploadInterval = Float.parseFloat(strEquipUploadInterval);
					} catch (Exception e) {
						SysParameter.strEquip_UploadInterval = 1;
					}
					
					sqLite.updateEquipChanged(strEquipName, strEquipUploadInterval);
					
				}
				
				// Node updates need the in-memory node list. When it is not loaded, only the
				// equipment update is done and the call still counts as success.
				if(SysParameter.listNodeInfo == null){
					return true;
				}
				
				for (int i = 1; i < bufNode.length; i++) {
					
					String strNodeNo = GetNameValuePair(bufNode[i], "Node_No");
					

					// Renames the first BluetoothLeService.node entry whose "no" equals the
					// server's node number. Entries that do not match are left unchanged.
					for (int no = 0;no < BluetoothLeService.node.size();no++) {
						String nno = BluetoothLeService.node.get(no).get("no");
						if(nno.equals(strNodeNo)){
							BluetoothLeService.node.get(no).put("name", GetNameValuePair(bufNode[i],"Node_Name"));
							break;
						}
					}
					
					for (int nIndex = 0; nIndex < SysParameter.listNodeInfo.size(); nIndex++) {
						// Only nodes already in SysParameter.listNodeInfo are updated. Server
						// nodes with no local counterpart are ignored.
						if(strNodeNo.equals(SysParameter.listNodeInfo.get(nIndex).getmNode_No())){
							String strNodeName = GetNameValuePair(bufNode[i], "Node_Name");
							String strNodeOrderId = GetNameValuePair(bufNode[i], "Node_OrderId");
							String strNodeMaxTem = GetNameValuePair(bufNode[i], "Node_MaxTem");
							String strNodeMinTem = GetNameValuePair(bufNode[i], "Node_MinTem");
							String strNodeMaxHem = GetNameValuePair(bufNode[i], "Node_MaxHem");
							String strNodeMinHem = GetNameValuePair(bufNode[i], "Node_MinHem");
							
							
							SysParameter.listNodeInfo.get(nIndex).setmNode_Name(strNodeName);
							SysParameter.listNodeInfo.get(nIndex).setmNode_CustomNo(strNodeOrderId);
							SysParameter.listNodeInfo.get(nIndex).setmNode_MaxTem(strNodeMaxTem);
							SysParameter.listNodeInfo.get(nIndex).setmNode_MinTem(strNodeMinTem);
							SysParameter.listNodeInfo.get(nIndex).setmNode_MaxHem(strNodeMaxHem);
							SysParameter.listNodeInfo.get(nIndex).setmNode_MinHem(strNodeMinHem);
							
							// The database is updated only after the in-memory model, so both hold
							// the same values once this loop finishes.
							sqLite.updateNodeChanged(strNodeNo,strNodeName, strNodeOrderId, strNodeMaxTem, strNodeMinTem, strNodeMaxHem, strNodeMinHem);
							
							// Stops at the first match, so at most one local node is updated for
							// each node number.
							break;
						}
						
					}
					
				}

			}else{
				// A failed call gives false, without touching SysParameter or the database.
				return false;
			}
			return true;
		}
	    
	    
	    /**
	     * Success means only that the service answered. The returned text is not checked.
	     */
	    public boolean UpdateDealResult(String strCarId){
	    	SoapObject info = null;
	    	  
	        String strWebServiceName = "UpdateDealResult";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("strCarId", strCarId);  
	        
	        boolean bResult = false;
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
				
				bResult = true;
			}
			
			return bResult;
	    }
		
		
		public String GetExportReportUrl(String strCarId,String strIntervalTime,String strBegin,String strEnd,String strFileType){
			
			SoapObject info = null;
	    	  
	        String strWebServiceName = "GetExportReportUrl";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("strCarId", strCarId); 
	        rpc.addProperty("strIntervalTime", strIntervalTime);  
	        rpc.addProperty("strBegin", strBegin);  
	        rpc.addProperty("strEnd", strEnd);  
	        rpc.addProperty("strFileType", strFileType);  
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			 
			// A failed call turns into an empty string, so callers never receive null from this
			// method.
			if(strResult == null){
				strResult = "";
			}
			
			return strResult;
	    }
		
		
		
		/**
		 * Returns the server's raw answer text, or null when the call fails.
		 */
		public String UpdateSoftwareVersionTwo(String EquipID,String EquipType,String IPAdress,String MAC,String SoftwareVersion,String SimSerialNumber,String IMSI){
			
			SoapObject info = null;
	    	  
	        String strWebServiceName = "UpdateSoftwareVersionTwo";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("EquipID", EquipID); 
	        rpc.addProperty("EquipType", EquipType);  
	        rpc.addProperty("IPAdress", IPAdress);  
	        rpc.addProperty("MAC", MAC);  
	        rpc.addProperty("SoftwareVersion", SoftwareVersion);  
	        rpc.addProperty("SimSerialNumber", SimSerialNumber);  
	        rpc.addProperty("IMSI", IMSI);  
	        
		    info = getWebService(rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
			}
			
			return strResult;
	    }
		
		
		public boolean UpdateLocalICCID(String ICCID,String LocalEquipNo,String LocalEquipName,String LocalCompanyName,String EquipType,String SoftwareVersion){
			SoapObject info = null;
	    	  
	        String strWebServiceName = "UpdateLocalICCID";  
	          
	        String strResult = null;  
	          
	        SoapObject rpc = new SoapObject(strNameSpace, strWebServiceName);  
	          
	        rpc.addProperty("LogionInfor", strLogin);  
	        rpc.addProperty("ICCID", ICCID); 
	        rpc.addProperty("LocalEquipNo", LocalEquipNo);  
	        rpc.addProperty("LocalEquipName", LocalEquipName);  
	        rpc.addProperty("LocalCompanyName", LocalCompanyName);  
	        rpc.addProperty("EquipType", EquipType);  
	        rpc.addProperty("SoftwareVersion", SoftwareVersion);  
	        
	        boolean bResult = false;
	        
		    // Sends to a separate fixed host through getWebService2 instead of strWebAddr, so it
		    // works whatever address the instance holds.
		    info = getWebService2("http://www.registry.example", rpc, strWebServiceName);

			if (info != null) {
				strResult = info.getProperty(0).toString();
				
				// Success means only that the registry host answered.
				bResult = true;
			}
			
			return bResult;
		}
		
	    
}
