/*
 * Builds and migrates the app's SQLite schema through SQLiteOpenHelper: the version passed to the
 * constructor decides whether onCreate or onUpgrade runs. A fresh database gets every table, and
 * onCreate then replays each later ALTER and CREATE step so new installs end with the same columns
 * as upgraded ones. onUpgrade applies only the steps newer than the stored version, relying on
 * switch fall-through to run every later step in order.
 */
package com.cyvevik.biz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Public mutable static; its value 4 matches the highest case handled in onUpgrade, so a
	 * database created at a lower version reaches the full schema.
	 */
	public static int DataBaseVersion = 4;
	
	/**
	 * Passes a null cursor factory, so queries return the default cursor type.
	 */
	public MyDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/* 1. 创建定位数据库 */
	final String CREATE_TABLE_SQL_EQUIPTRACKOLD_INFO = "create table tbEquipTrackOldInfo(_id integer primary key autoincrement , Equip_ID "
			+ ",Longitude, Dimensions, GroundSpeed, Direction ,Satellitic_Count, GPSState, CREATED_DATE, TemInfor)";

	/* 2.创建节点数据库 */
	final String CREATE_TABLE_SQL_NODEINFO = "create table tbNodeInfo(_id integer primary key autoincrement , Node_No "
			+ ",Node_RealId,Equip_ID,Node_Self_No, Node_Name, Node_MaxTem ,Node_MinTem, Node_MaxHem, Node_MinHem, Node_IsValidate,Node_HemEdit,Node_TemEdit,Node_Type)";

	
	/* 3.创建配置数据库 */
	final String CREATE_TABLE_SQL_CONG = "create table tdConfig(_id integer primary key autoincrement , Equip_ID "
			+ ",Equip_No, Equip_UploadInterval, Equip_ISAlarmForEquip, WebserviceUrl ,WebservicePort, SoundWhisht, Equip_Name, SimNum, OtherWebserviceUrl, OtherWebservicePort, PrintInterval, Password, Equip_Tel,IsSending,SendDate,EndDate,IsUnLoading,UnLoadBeginEndTime,DoorNo,BatchNo,UnLoadLotNumber,BluetoothName,BluetoothAddr,CompanyName,DriverName,CellPhoneNo,PrintBluetoothAddr)";

	/* 4.创建温湿度数据表 */
	final String CREATE_TABLE_SQL_THDATAAllINFO = "create table tbTHDataAllInfo(_id integer primary key autoincrement , NodeID "
			+ ",Tem, Hem, Vol, RSSI ,Date, IsAlarm, CarID, DoorState)";
	/* 4.1.创建失败数据表 */
	final String CREATE_TABLE_SQL_THFAILDATA = "create table tbTHFailData(_id integer primary key autoincrement , NodeID "
			+ ",Tem, Hem, Vol, RSSI ,Date, IsAlarm, CarID, DoorState)";
	/* 5.创建打印表 */
	final String CREATE_TABLE_SQL_THPRINTDATA = "create table tbTHPrintData(_id integer primary key autoincrement , Date "
			+ ",TemA, TemB, TemC, CreateDate)";
	/* 6.创建温湿度打印数据表 */
	final String CREATE_TABLE_SQL_THDATAAllPRINTINFO = "create table tbTHDataAllPrintInfo(_id integer primary key autoincrement , NodeID "
			+ ",Tem, Hem, Vol, RSSI ,Date, IsAlarm, CarID)";
	
	
	//创建订单数据库（批次号，订单号，发布时间，签名时间，订单状态）
	final String CREATE_TABLE_SQL_ORDERINFO = "create table tbOrderInfo(_id integer primary key autoincrement "
			+ ",BatchNo ,OrderNo ,OrderSendDate ,OrderSignDate,OrderState)";
	
	//创建订单失败的数据库（车牌号、批次号、订单号、开始时间、结束时间、类型）
	final String CREATE_TABLE_SQL_ORDERUPDATEFAIL = "create table tbOrderUpdateFail(_id integer primary key autoincrement "
			+ ",dateCarId ,dateLotNumber ,dateOrderNo ,dateBeginTime ,dateEndTime ,dateType)";

	/**
	 * Columns added by ALTER take no type, like most columns here, which SQLite accepts as untyped
	 * storage; adding a column that already exists throws.
	 */
	final String ADD_TABLE_SQL_TBCONFIG_EQUIPTYPE="ALTER TABLE tdConfig ADD mEquipType";
	
	final String ADD_TABLE_SQL_TBORDERINFO_ORDERTYPE="ALTER TABLE tbOrderInfo ADD OrderType";
	
	final String ADD_TABLE_SQL_TBORDERINFO_ORDERNODEID="ALTER TABLE tbOrderInfo ADD OrderNodeId";
	
	final String ADD_TABLE_SQL_TBTHFAILDATA_DATATYPE="ALTER TABLE tbTHFailData ADD DataType";
	
	final String ADD_TABLE_SQL_TBCONFIG_BUZZERSTATUS="ALTER TABLE tdConfig ADD BuzzerStatus";
	
	final String CREATE_TABLE_SQL_TBTRAVELLOG ="create table tbTravelLog (_id integer primary key autoincrement,LogTitle, LogContent, LogType, LogTime, LogIsShow)";
	
	final String ADD_TABLE_SQL_TBCONFIG_ALARMSOUND="ALTER TABLE tdConfig ADD AlarmSound";
	
	final String CREATE_TABLE_SQL_UNLOADINGDATA = "create table tbUnLoadingData(_id integer primary key autoincrement,no,tem,hem,vdd,rssi,time,state,doorstate)";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL_EQUIPTRACKOLD_INFO);
		db.execSQL(CREATE_TABLE_SQL_NODEINFO);
		db.execSQL(CREATE_TABLE_SQL_CONG);
		db.execSQL(CREATE_TABLE_SQL_THDATAAllINFO);
		db.execSQL(CREATE_TABLE_SQL_THDATAAllPRINTINFO);
		db.execSQL(CREATE_TABLE_SQL_THFAILDATA);
		db.execSQL(CREATE_TABLE_SQL_THPRINTDATA);
		db.execSQL(CREATE_TABLE_SQL_ORDERINFO);
		db.execSQL(CREATE_TABLE_SQL_ORDERUPDATEFAIL);
		
		// These must run after the CREATE statements above, because each ALTER targets a table
		// (tdConfig, tbOrderInfo, tbTHFailData) that has to exist first.
		db.execSQL(ADD_TABLE_SQL_TBCONFIG_EQUIPTYPE);
		db.execSQL(ADD_TABLE_SQL_TBORDERINFO_ORDERTYPE);
		db.execSQL(ADD_TABLE_SQL_TBORDERINFO_ORDERNODEID);
		db.execSQL(ADD_TABLE_SQL_TBTHFAILDATA_DATATYPE);
		db.execSQL(ADD_TABLE_SQL_TBCONFIG_BUZZERSTATUS);
		db.execSQL(CREATE_TABLE_SQL_TBTRAVELLOG);
		db.execSQL(ADD_TABLE_SQL_TBCONFIG_ALARMSOUND);
		db.execSQL(CREATE_TABLE_SQL_UNLOADINGDATA);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs both versions to standard output before migrating.
		System.out.println("--------onUpdate Called--------"+oldVersion+"--->"+newVersion);
		 // 升级时的流程，是通过版本号决定增量更新
        switch (oldVersion+1){
        	// Switching on oldVersion+1 picks the first missing step: a database at version 2
        	// enters case 3, adds AlarmSound, falls through to case 4 and creates tbUnLoadingData.
        	// Cases 1 and 2 share one body, since no step of its own exists for 1.
        	case 1:
        	case 2:{  
                db.execSQL(ADD_TABLE_SQL_TBCONFIG_BUZZERSTATUS); 
                db.execSQL(CREATE_TABLE_SQL_TBTRAVELLOG);
            }
        	case 3:{
        		db.execSQL(ADD_TABLE_SQL_TBCONFIG_ALARMSOUND);
        	}
        	case 4:{
        		db.execSQL(CREATE_TABLE_SQL_UNLOADINGDATA);
        	}
        	// Ends the fall-through after the last step; a stored version of 4 or more maps to
        	// default and changes nothing.
        	break;
        	default:break;
        }
	}

}
