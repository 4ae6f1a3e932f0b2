/*
 * Keeps the app's local SQLite store and copies parts of it into static fields of SysParameter and
 * BluetoothLeService. One shared instance from getInstance opens the database once.
 * initSysParameter and initNodeInfo load the configuration row and the sensor list into memory,
 * and the update methods write changes back to the tables. Readings and GPS points go to history
 * tables for prints, charts and statistics, while rows waiting for upload are queued in separate
 * tables. Each getFail… method reads a batch, turns every row into a payload fragment through
 * WebService and returns the row ids, which the caller passes to the matching delete method once
 * the upload is done.
 */
package com.cyvevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.bluetoothlegatt.BluetoothLeService;
import com.cyvevik.biz.MyDatabaseHelper;
import com.cyvevik.biz.WebService;
import com.cyvevik.th_mobile_app3.R;
import com.cyvevik.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.achartengine.model.TimeSeries;

/**
 * Most methods run one statement or query on db and either return rows as maps and models or copy
 * them into static fields. Several methods take a ready-made SQL IN list, such as "'A1','B2'", and
 * place it into the statement text as given, so callers must supply the quotes themselves.
 */
public class SQLite {

	/**
	 * Opens the file myGateWay.db3 at MyDatabaseHelper.DataBaseVersion; db is taken from it once
	 * in the constructor and reused by every method.
	 */
	MyDatabaseHelper dbHelper;
	SQLiteDatabase db;
	/**
	 * The one shared instance; getInstance fills it on first use and every later call returns the
	 * same object.
	 */
	static SQLite sqLite;
	/**
	 * 在构造方法中获取实例并赋值给全局的SQLiteDatabase
	 */
	private SQLite(Context context) {
		// The writable handle is preferred; if opening it throws SQLiteException the readable one
		// is used instead, and that handle serves every later call on this instance.
		dbHelper = new MyDatabaseHelper(context, "myGateWay.db3",
				MyDatabaseHelper.DataBaseVersion);
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Creates the instance on the first call with that call's context; a context passed on any
	 * later call is ignored because the existing object is returned.
	 */
	public static SQLite getInstance(Context context) {
		if (sqLite == null) {
			sqLite = new SQLite(context);
		}
		return sqLite;
	}

	/**
	 * 初始化系统参数
	 */
	public void initSysParameter() {
		// The built-in default address is set before the query, so it is present even when
		// tdConfig has no row at all.
		if (SysParameter.strWebserviceUrl == null
				|| SysParameter.strWebserviceUrl.equals(""))
			SysParameter.strWebserviceUrl = "http://gateway.example:7070";

		// Only the first row of tdConfig is read, and each column is copied into the matching
		// static field of SysParameter, so the rest of the app reads its settings from memory
		// rather than from the table.
		Cursor cursor = db.query("tdConfig", null, null, null, null, null, null);
		int Index;
		// With an empty table none of the fields below are touched; they keep whatever values they
		// held before the call.
		if (cursor.moveToFirst()) {
			Index = cursor.getColumnIndex("Equip_ID");
			SysParameter.strEquip_ID = cursor.getString(Index);
			Index = cursor.getColumnIndex("Equip_No");
			SysParameter.strEquip_No = cursor.getString(Index);
			Index = cursor.getColumnIndex("Equip_UploadInterval");
			// A null or empty interval leaves the previous value in place; text that is not a
			// number, such as "abc", makes parseFloat throw and the interval becomes 1.
			if (cursor.getString(Index) != null
					&& !cursor.getString(Index).equals(""))
				try {
					SysParameter.strEquip_UploadInterval = Float
							.parseFloat(cursor.getString(Index));
				} catch (Exception e) {
					SysParameter.strEquip_UploadInterval = 1;
				}
			Index = cursor.getColumnIndex("Equip_ISAlarmForEquip");
			SysParameter.strEquip_ISAlarmForEquip = cursor.getString(Index);
			Index = cursor.getColumnIndex("WebserviceUrl");
			SysParameter.strWebserviceUrl = cursor.getString(Index);
			// The stored URL overwrites the default set above, so the default has to be applied
			// again when the column is null or empty.
			if (SysParameter.strWebserviceUrl == null
					|| SysParameter.strWebserviceUrl.equals(""))
				SysParameter.strWebserviceUrl = "http://gateway.example:7070";
			Index = cursor.getColumnIndex("WebservicePort");
			SysParameter.strWebservicePort = cursor.getString(Index);
			Index = cursor.getColumnIndex("SoundWhisht");
			SysParameter.strSoundWhisht = cursor.getString(Index);
			Index = cursor.getColumnIndex("Equip_Name");
			SysParameter.strEquip_Name = cursor.getString(Index);
			Index = cursor.getColumnIndex("SimNum");
			SysParameter.strSimNum = cursor.getString(Index);
			Index = cursor.getColumnIndex("OtherWebserviceUrl");
			SysParameter.strOtherWebserviceUrl = cursor.getString(Index);
			Index = cursor.getColumnIndex("OtherWebservicePort");
			SysParameter.strOtherWebservicePort = cursor.getString(Index);
			Index = cursor.getColumnIndex("PrintInterval");
			SysParameter.strPrintInterval = cursor.getString(Index);
			Index = cursor.getColumnIndex("Password");
			SysParameter.strPassword = cursor.getString(Index);
			Index = cursor.getColumnIndex("Equip_Tel");
			SysParameter.strEquip_Tel = cursor.getString(Index);
			Index = cursor.getColumnIndex("IsSending");
			SysParameter.strIsSending = cursor.getString(Index);
			// A missing flag becomes the text "false", so strIsSending is not null after loading
			// and string comparisons on it do not meet null.
			if (SysParameter.strIsSending == null)
				SysParameter.strIsSending = "false";
			Index = cursor.getColumnIndex("SendDate");
			SysParameter.strSendDate = cursor.getString(Index);
			Index = cursor.getColumnIndex("EndDate");
			SysParameter.strEndDate = cursor.getString(Index);
			Index = cursor.getColumnIndex("IsUnLoading");
			SysParameter.strIsUnLoading = cursor.getString(Index);
			if (SysParameter.strIsUnLoading == null)
				SysParameter.strIsUnLoading = "false";
			Index = cursor.getColumnIndex("UnLoadBeginEndTime");
			SysParameter.strUnLoadBeginEndTime = cursor.getString(Index);
			Index = cursor.getColumnIndex("DoorNo");
			SysParameter.strDoorNo = cursor.getString(Index);
			// Door states are not stored in the table; every load resets both the current and the
			// previous state to "N/A".
			SysParameter.strDoorState = "N/A";
			SysParameter.strOldDoorState = "N/A";
			Index = cursor.getColumnIndex("BatchNo");
			SysParameter.strBatchNo = cursor.getString(Index);
			Index = cursor.getColumnIndex("UnLoadLotNumber");
			SysParameter.UnLoadLotNumber = cursor.getString(Index);

			Index = cursor.getColumnIndex("BluetoothName");
			SysParameter.strBluetoothName = cursor.getString(Index);
			Index = cursor.getColumnIndex("BluetoothAddr");
			SysParameter.strBluetoothAddr = cursor.getString(Index);

			// Clearing the command list means updataCMD has to run again before any threshold
			// commands are available.
			SysParameter.NodeDataCmd = null;
			Index = cursor.getColumnIndex("CompanyName");
			SysParameter.strCompanyName = cursor.getString(Index);
			Index = cursor.getColumnIndex("DriverName");
			SysParameter.strDriverName = cursor.getString(Index);
			Index = cursor.getColumnIndex("CellPhoneNo");
			SysParameter.strCellPhoneNo = cursor.getString(Index);
			Index = cursor.getColumnIndex("PrintBluetoothAddr");
			SysParameter.strPrintBluetoothAddr = cursor.getString(Index);

			Index = cursor.getColumnIndex("mEquipType");
			SysParameter.strEquipType = cursor.getString(Index);
			// Type "0" is the fallback; UpdateEquitData and insertServerOrder read this field back
			// when they write rows.
			if (SysParameter.strEquipType == null) {
				SysParameter.strEquipType = "0";
			}
			
			Index = cursor.getColumnIndex("BuzzerStatus");
			// A missing buzzer status defaults to "1" and is written back through
			// updateBuzzerStatus, so the next load finds a stored value.
			if(cursor.getString(Index) != null){
				SysParameter.strBuzzerStatus = cursor.getString(Index);
			}
			else{
				SysParameter.strBuzzerStatus = "1";
				updateBuzzerStatus("1");
			}
				
			
			Index = cursor.getColumnIndex("AlarmSound");
			// A missing alarm sound defaults to the resource id of R.raw.bj1 as decimal text, and
			// that text is saved the same way through updateAlarmSound.
			if(cursor.getString(Index) != null)
				SysParameter.strAlarmSound = cursor.getString(Index);
			else{
				SysParameter.strAlarmSound = Integer.toString(R.raw.bj1);
				updateAlarmSound(Integer.toString(R.raw.bj1));
			}
		}
	}

	/**
	 * 初始化节点信息
	 */
	public void initNodeInfo() {
		// The list is rebuilt from scratch each time, so nodes removed from the table also
		// disappear from memory; the order follows Node_Self_No.
		SysParameter.listNodeInfo = new ArrayList<NodeModel>();
		Cursor cursor = db.rawQuery(
				"select * from tbNodeInfo order by Node_Self_No", null);
		// With an empty table the cursor is already after the last row, so the loop is skipped and
		// the new list stays empty.
		cursor.moveToFirst();
		int Index;
		while (!cursor.isAfterLast()) {
			NodeModel node = new NodeModel();

			Index = cursor.getColumnIndex("Node_No");
			node.setmNode_No(cursor.getString(Index));

			// Node_RealId feeds mNode_ID and Node_Self_No feeds mNode_CustomNo; the column and
			// setter names differ, and UpdateNodeData maps them back the same way.
			Index = cursor.getColumnIndex("Node_RealId");
			node.setmNode_ID(cursor.getString(Index));

			Index = cursor.getColumnIndex("Equip_ID");
			node.setmEquip_ID(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_Self_No");
			node.setmNode_CustomNo(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_Name");
			node.setmNode_Name(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_MaxTem");
			node.setmNode_MaxTem(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_MinTem");
			node.setmNode_MinTem(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_MaxHem");
			node.setmNode_MaxHem(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_MinHem");
			node.setmNode_MinHem(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_IsValidate");
			node.setmNode_IsValidate(cursor.getString(Index));

			Index = cursor.getColumnIndex("Node_Type");
			node.setmNode_Type(cursor.getString(Index));

			SysParameter.listNodeInfo.add(node);
			cursor.moveToNext();
		}
	}

	/**
	 * 更新车辆信息
	 * 
	 * @param mapEquipInfp
	 */
	public void UpdateEquitData(HashMap<String, String> mapEquipInfp) {
		// The whole table is replaced by a single row; a key absent from the map is stored as null
		// in its column.
		db.delete("tdConfig", null, null);
		ContentValues values = new ContentValues();
		values.put("Equip_ID", mapEquipInfp.get("Equip_ID"));
		values.put("Equip_No", mapEquipInfp.get("Equip_No"));
		values.put("Equip_UploadInterval",
				mapEquipInfp.get("Equip_UploadInterval"));
		values.put("Equip_ISAlarmForEquip",
				mapEquipInfp.get("Equip_ISAlarmForEquip"));
		values.put("WebserviceUrl", mapEquipInfp.get("WebserviceUrl"));
		values.put("WebservicePort", mapEquipInfp.get("WebservicePort"));

		values.put("SoundWhisht", mapEquipInfp.get("SoundWhisht"));
		values.put("Equip_Name", mapEquipInfp.get("Equip_Name"));
		values.put("SimNum", mapEquipInfp.get("SimNum"));
		values.put("OtherWebserviceUrl",
				mapEquipInfp.get("OtherWebserviceUrl"));
		values.put("OtherWebservicePort",
				mapEquipInfp.get("OtherWebservicePort"));
		values.put("PrintInterval", mapEquipInfp.get("PrintInterval"));
		values.put("Password", mapEquipInfp.get("Password"));
		values.put("Equip_Tel", mapEquipInfp.get("Equip_Tel"));
		values.put("IsSending", mapEquipInfp.get("IsSending"));
		values.put("SendDate", mapEquipInfp.get("SendDate"));
		values.put("EndDate", mapEquipInfp.get("EndDate"));
		values.put("IsUnLoading", mapEquipInfp.get("IsUnLoading"));
		values.put("DoorNo", mapEquipInfp.get("DoorNo"));
		values.put("BatchNo", mapEquipInfp.get("BatchNo"));
		values.put("BluetoothName", mapEquipInfp.get("BluetoothName"));
		values.put("BluetoothAddr", mapEquipInfp.get("BluetoothAddr"));
		values.put("CompanyName", mapEquipInfp.get("CompanyName"));
		values.put("DriverName", mapEquipInfp.get("DriverName"));
		values.put("CellPhoneNo", mapEquipInfp.get("CellPhoneNo"));
		values.put("PrintBluetoothAddr",
				mapEquipInfp.get("PrintBluetoothAddr"));

		values.put("UnLoadBeginEndTime",
				mapEquipInfp.get("UnLoadBeginEndTime"));
		values.put("UnLoadLotNumber", mapEquipInfp.get("UnLoadLotNumber"));
		
		// These three columns come from SysParameter rather than from the map, so the local device
		// type, buzzer and alarm sound survive the replacement; initSysParameter must have run
		// first for them to hold loaded values.
		values.put("mEquipType", SysParameter.strEquipType);
		
		values.put("BuzzerStatus", SysParameter.strBuzzerStatus);
		
		values.put("AlarmSound", SysParameter.strAlarmSound);

		// The second argument names the column SQLite would fill with null if values were empty;
		// here values always has entries.
		db.insert("tdConfig", "id", values);
	}

	/**
	 * 更新节点信息
	 */
	public void UpdateNodeData(List<NodeModel> nodes) {
		// Every node is deleted before the new list is inserted, so passing an empty list clears
		// the table.
		db.delete("tbNodeInfo", null, null);
		for (int i = 0; i < nodes.size(); i++) {
			NodeModel node = nodes.get(i);

			ContentValues values = new ContentValues();
			values.put("Node_No", node.getmNode_No());
			values.put("Node_RealId", node.getmNode_ID());
			values.put("Equip_ID", node.getmEquip_ID());
			values.put("Node_Self_No", node.getmNode_CustomNo());
			values.put("Node_Name", node.getmNode_Name());
			values.put("Node_MaxTem", node.getmNode_MaxTem());
			values.put("Node_MinTem", node.getmNode_MinTem());
			values.put("Node_MaxHem", node.getmNode_MaxHem());
			values.put("Node_MinHem", node.getmNode_MinHem());
			values.put("Node_IsValidate", node.getmNode_IsValidate());
			values.put("Node_Type", node.getmNode_Type());
			db.insert("tbNodeInfo", "id", values);
		}
		// Reloads SysParameter.listNodeInfo so the in-memory list matches exactly what was just
		// stored.
		initNodeInfo();
	}

	/**
	 * 处理数据，四舍五入去小数
	 * 
	 * @param value
	 */
	public int removedian(String value) {
		// Keeps the integer part and looks only at the first digit after the point: "2.45" gives 2
		// because that digit is 4, and "2.5" gives 3. Text without a point is parsed whole. Text
		// that is not a number, or that starts with the point as in ".5", throws
		// NumberFormatException because the integer part is empty.
		int data = 0;
		String result = "";
		int index = value.indexOf(".");

		if (index != -1) {
			result = value.substring(0, index);
			data = Integer.parseInt(result);
			// A trailing point, as in "7.", leaves no digit to inspect, so the integer part 7 is
			// returned unchanged.
			if (index < value.length() - 1) {
				int one = Integer.parseInt(value
						.substring(index + 1, index + 2));
				// The sign is read from the text rather than from data, because "-0.7" parses its
				// integer part as 0; this way it still gives -1.
				if (one >= 5) {
					// rounds away from zero: -2.7 gives -3
					data = value.startsWith("-") ? data - 1 : data + 1;
				}
			}
		} else
			data = Integer.parseInt(value);
		return data;
	}

	/*
	 * 生成下发给各节点的阈值命令，每条13字节：
	 * |--节点编号(4Byte)--|--高温阈值(2Byte)--|--低温阈值(2Byte)--|
	 * |--高湿阈值(2Byte)--|--低湿阈值(2Byte)--|--后续标志(1Byte)--|
	 * 门磁节点阈值全为0，最后一条的后续标志置0
	 */
	public void updataCMD() {
		// The new list is assigned before the lock is taken, so the lock is on the new list, and
		// any code synchronizing on SysParameter.NodeDataCmd after this point waits until all
		// records are added.
		SysParameter.NodeDataCmd = new LinkedList<byte[]>();
		synchronized (SysParameter.NodeDataCmd) {
			// 发送节点信息
			Cursor cursor = db.query("tbNodeInfo", null, null, null, null,
					null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Nodes without a Node_RealId, such as ones made by addNodeInfo, get no command
				// record until an id is stored for them.
				if (cursor.getString(cursor.getColumnIndex("Node_RealId")) == null
						|| "".equals(cursor.getString(cursor
								.getColumnIndex("Node_RealId")))) {
					cursor.moveToNext();
					continue;
				}

				byte[] data = new byte[13];
				// Node_No must be decimal text that fits a long; other text throws
				// NumberFormatException and ends the method with the records added so far left in
				// the list.
				long nodeno = Long.parseLong(cursor.getString(cursor
						.getColumnIndex("Node_No")));
				byte[] byteNodeNo = DataUtil.intToFourByteArray(nodeno);
				data[0] = byteNodeNo[0];
				data[1] = byteNodeNo[1];
				data[2] = byteNodeNo[2];
				data[3] = byteNodeNo[3];

				// Thresholds are rounded to whole numbers by removedian before packing, so a
				// stored maximum of "8.5" is sent as 9 and a minimum of "-1.5" as -2.
				int maxtem = removedian(cursor.getString(cursor
						.getColumnIndex("Node_MaxTem")));
				byte[] byteMaxTem = DataUtil.intToTwoByteArray(maxtem);
				data[4] = byteMaxTem[0];
				data[5] = byteMaxTem[1];

				int mintem = removedian(cursor.getString(cursor
						.getColumnIndex("Node_MinTem")));
				byte[] byteMinTem = DataUtil.intToTwoByteArray(mintem);
				data[6] = byteMinTem[0];
				data[7] = byteMinTem[1];

				int maxhem = removedian(cursor.getString(cursor
						.getColumnIndex("Node_MaxHem")));
				byte[] byteMaxHem = DataUtil.intToTwoByteArray(maxhem);
				data[8] = byteMaxHem[0];
				data[9] = byteMaxHem[1];

				int minhem = removedian(cursor.getString(cursor
						.getColumnIndex("Node_MinHem")));
				byte[] byteMinHem = DataUtil.intToTwoByteArray(minhem);
				data[10] = byteMinHem[0];
				data[11] = byteMinHem[1];

				// Every record starts with the follow-on flag at 1; only the final record is
				// cleared after both loops.
				data[12] = 1;
				SysParameter.NodeDataCmd.add(data);

				cursor.moveToNext();
			}

			// 发送门头口结点信息
			if (SysParameter.strDoorNo != null
					&& !SysParameter.strDoorNo.equals("")) {
				byte[] data = new byte[13];
				long nodeno = Long.parseLong(SysParameter.strDoorNo);
				byte[] byteNodeNo = DataUtil.intToFourByteArray(nodeno);
				data[0] = byteNodeNo[0];
				data[1] = byteNodeNo[1];
				data[2] = byteNodeNo[2];
				data[3] = byteNodeNo[3];
				data[4] = 0;
				data[5] = 0;
				data[6] = 0;
				data[7] = 0;
				data[8] = 0;
				data[9] = 0;
				data[10] = 0;
				data[11] = 0;
				data[12] = 1;
				SysParameter.NodeDataCmd.add(data);
			}

			// Clearing byte 12 of the last record marks the end of the sequence: with two sensors
			// and a door node the flags read 1, 1, 0. An empty list is left as it is.
			if (SysParameter.NodeDataCmd.size() > 0) {
				SysParameter.NodeDataCmd.getLast()[12] = 0;
			}
		}
	}

	/**
	 * 更新是否发货
	 */
	public void updateIsSend(boolean isSending) {
		String strSql = "";
		// Both branches write values already placed in SysParameter, so the caller sets
		// strIsSending and the dates first; the statement has no WHERE and applies to every
		// tdConfig row.
		if (isSending) {
			strSql = "update tdConfig set IsSending=?,SendDate=?,BatchNo=?";
			db.execSQL(strSql, new Object[] { SysParameter.strIsSending,
					SysParameter.strSendDate, SysParameter.strBatchNo });
		} else {
			strSql = "update tdConfig set IsSending=?,EndDate=?";
			db.execSQL(strSql, new Object[] { SysParameter.strIsSending,
					SysParameter.strEndDate });
		}
	}

	/**
	 * 更新是否卸货
	 */
	public void updateIsUnload() {
		// Copies the three unloading fields from SysParameter into every tdConfig row, so they
		// must be set in memory before this call.
		String strSql = "update tdConfig set IsUnLoading=?,UnLoadBeginEndTime=?,UnLoadLotNumber=?";
		db.execSQL(strSql, new Object[] { SysParameter.strIsUnLoading,
				SysParameter.strUnLoadBeginEndTime,
				SysParameter.UnLoadLotNumber });
	}

	/**
	 * 更新打印蓝牙地址
	 * 
	 * @param PrintBluetoothAddr
	 */
	public void updatePrintBluetoothAddr(String PrintBluetoothAddr) {
		String strSql = "update tdConfig set PrintBluetoothAddr=?";
		db.execSQL(strSql, new Object[] { PrintBluetoothAddr });
	}

	/**
	 * 保存终端低位数据
	 * 
	 * @param strEquipID
	 * @param iUpNodeId
	 * @param iTm
	 * @param iHm
	 */
	public void locationDataSave(String strEquipID, String iUpNodeId,
			String iTm, String iHm, String fVoltage, String strRSSI,
			String strIsAlarm, String formattedDate, String doorstate) {
		// Stores one reading in tbTHDataAllInfo, the table that the print, chart and temperature
		// statistics queries read; all values are stored as given, without parsing.
		ContentValues values = new ContentValues();
		values.put("NodeID", iUpNodeId);
		values.put("Tem", iTm);
		values.put("Hem", iHm);
		values.put("Vol", fVoltage);
		values.put("RSSI", strRSSI);
		values.put("Date", formattedDate);
		values.put("IsAlarm", strIsAlarm);
		values.put("CarID", strEquipID);
		values.put("DoorState", doorstate);

		db.insert("tbTHDataAllInfo", "id", values);
	}

	/**
	 * 删除打印数据
	 */
	public void deletePrintData() {
		// Empties only tbTHDataAllPrintInfo; the main history in tbTHDataAllInfo is untouched.
		String strSql = "delete from tbTHDataAllPrintInfo ";
		db.execSQL(strSql);
	}

	/**
	 * 保存终端打印数据
	 * 
	 * @param strEquipID
	 * @param iUpNodeId
	 * @param iTm
	 * @param iHm
	 * @param fVoltage
	 * @param strRSSI
	 * @param strIsAlarm
	 * @param formattedDate
	 */
	public void printDataSave(String strEquipID, String iUpNodeId, String iTm,
			String iHm, String fVoltage, String strRSSI, String strIsAlarm,
			String formattedDate) {
		// Holds the same fields as locationDataSave except DoorState, written to the separate
		// print table.
		ContentValues values = new ContentValues();
		values.put("NodeID", iUpNodeId);
		values.put("Tem", iTm);
		values.put("Hem", iHm);
		values.put("Vol", fVoltage);
		values.put("RSSI", strRSSI);
		values.put("Date", formattedDate);
		values.put("IsAlarm", strIsAlarm);
		values.put("CarID", strEquipID);
		db.insert("tbTHDataAllPrintInfo", "id", values);
	}

	/**
	 * 保存上传失败数据
	 * 
	 * @param strEquipID
	 * @param iUpNodeId
	 * @param iTm
	 * @param iHm
	 * @param fVoltage
	 * @param strRSSI
	 * @param strIsAlarm
	 * @param formattedDate
	 * @param strEquipType
	 */
	public void failDataSave(String strEquipID, String iUpNodeId, String iTm,
			String iHm, String fVoltage, String strRSSI, String strIsAlarm,
			String formattedDate, String doorstate, String strEquipType) {
		// Queues one reading for upload; getFailData reads it back later and deleteFailData
		// removes it by _id once sent. DataType carries the device type given by the caller.
		ContentValues values = new ContentValues();
		values.put("NodeID", iUpNodeId);
		values.put("Tem", iTm);
		values.put("Hem", iHm);
		values.put("Vol", fVoltage);
		values.put("RSSI", strRSSI);
		values.put("Date", formattedDate);
		values.put("IsAlarm", strIsAlarm);
		values.put("CarID", strEquipID);
		values.put("DoorState", doorstate);
		values.put("DataType", strEquipType);

		db.insert("tbTHFailData", "id", values);
	}

	/**
	 * 获取数据保存至Web服务中
	 */
	public synchronized String[] getFailData() {
		// At most 100 queued rows are read per call, so a larger backlog is sent over several
		// calls; the query has no ORDER BY, so rows come in the order SQLite returns them.
		WebService webService = new WebService();
		Cursor cursor = db.rawQuery("select * from tbTHFailData Limit 100",
				null);
		int Index;
		String oldTBid = "";
		String strX81Datas = "";
		String strX81Data = "";
		String oldEquipID = "";
		String oldNodeID = "";
		String oldTem = "";
		String oldHem = "";
		String oldVol = "";
		String oldDate = "";
		String oldIsAlarm = "";
		String oldRSSI = "";
		String oldDataType = "";

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("CarID");
			oldEquipID = cursor.getString(Index);

			Index = cursor.getColumnIndex("NodeID");
			oldNodeID = cursor.getString(Index);

			Index = cursor.getColumnIndex("Tem");
			oldTem = cursor.getString(Index);
			// A value whose last character is "0" loses its last two characters, so "25.0" becomes
			// "25", while "25.5" is left unchanged.
			if (oldTem.substring(oldTem.length() - 1).equalsIgnoreCase("0")) {
				oldTem = oldTem.substring(0, oldTem.length() - 2);
			}

			Index = cursor.getColumnIndex("Hem");
			oldHem = cursor.getString(Index);

			Index = cursor.getColumnIndex("Vol");
			oldVol = cursor.getString(Index);

			Index = cursor.getColumnIndex("Date");
			oldDate = cursor.getString(Index);

			Index = cursor.getColumnIndex("IsAlarm");
			oldIsAlarm = cursor.getString(Index);

			Index = cursor.getColumnIndex("RSSI");
			oldRSSI = cursor.getString(Index);

			Index = cursor.getColumnIndex("DataType");
			oldDataType = cursor.getString(Index);

			// Each row becomes one payload fragment through WebService, and the fragments are
			// joined with no separator between them.
			strX81Data = webService.GetX81Data(oldEquipID, oldNodeID, oldTem,
					oldHem, oldVol, oldRSSI, oldIsAlarm, oldDate, oldDataType);
			strX81Datas += strX81Data;

			// The ids build up as "3,4,7," and the trailing comma is cut below, leaving a list
			// ready for deleteFailData.
			Index = cursor.getColumnIndex("_id");
			oldTBid += cursor.getString(Index) + ",";

			cursor.moveToNext();
		}
		// Comparing references with "" works here because oldTBid is still that same literal only
		// when no row was read; in that case null is returned instead of an empty batch.
		if (oldTBid != "") {
			oldTBid = oldTBid.substring(0, oldTBid.length() - 1);
			// Element 0 holds the ids and element 1 the joined payload; the rows stay queued, and
			// are read again by the next call, until they are deleted by those ids.
			String[] strReturn = { oldTBid, strX81Datas };
			return strReturn;
		} else
			return null;
	}

	/**
	 * 删除已上传的失败数据
	 */
	public void deleteFailData(String strids) {
		// strids must be a comma-separated list of _id values, as returned in element 0 of
		// getFailData; it is placed into the statement text as given.
		String strSql = "delete from tbTHFailData where _id in (" + strids
				+ ")";
		db.execSQL(strSql);
	}

	/**
	 * 删除全部数据
	 */
	public void deleteAllData() {
		// Clears the reading history used by prints, charts and statistics; readings queued in
		// tbTHFailData are kept.
		String strSql = "delete from tbTHDataAllInfo ";
		db.execSQL(strSql);
	}

	/**
	 * 获取运单数据信息
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getOrderInfo() {
		// The left join adds the node's Node_No when OrderNodeId matches a Node_RealId; otherwise
		// that column comes back null.
		Cursor cursor = db
				.rawQuery(
						"select o.*,n.Node_No from tbOrderInfo o left join tbNodeInfo n on o.OrderNodeId=n.Node_RealId",
						null);
		int Index;
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		// Element 0 is a header row holding column captions, so data rows start at index 1;
		// OrderChoose starts as false in every row, header included.
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("NodeId", "探头ID");
		title.put("NodeNo", "探头编号");
		title.put("OrderNo", "运单号");
		title.put("OrderSendDate", "发货日期");
		title.put("OrderSignDate", "签收日期");
		title.put("OrderState", "状态");
		title.put("OrderChoose", false);
		orders.add(title);
		cursor.moveToFirst();
		int state;
		while (!cursor.isAfterLast()) {
			HashMap<String, Object> order = new HashMap<String, Object>();
			Index = cursor.getColumnIndex("OrderNodeId");
			order.put("NodeId", cursor.getString(Index));

			// OrderNodeId "-1", which insertServerOrder writes for orders from the server, gets a
			// fixed caption in place of the joined node number.
			if (cursor.getString(Index).equals("-1")) {
				order.put("NodeNo", "无编号");
			} else {
				Index = cursor.getColumnIndex("Node_No");
				order.put("NodeNo", cursor.getString(Index));
			}

			Index = cursor.getColumnIndex("OrderNo");
			order.put("OrderNo", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderSendDate");
			order.put("OrderSendDate", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderSignDate");
			order.put("OrderSignDate", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderState");
			 // OrderState must be integer text; codes 0, 1 and 2 each get a caption, and any other
			 // number falls back to the code-0 caption.
			 state = Integer.parseInt(cursor.getString(Index));
			switch (state) {
			case 0:
				order.put("OrderState", "未发货");
				break;
			case 1:
				order.put("OrderState", "待签收");
				break;
			case 2:
				order.put("OrderState", "已签收");
				break;
			default:
				order.put("OrderState", "未发货");
				break;
			}
			order.put("OrderChoose", false);
			orders.add(order);
			cursor.moveToNext();
		}
		return orders;
	}

	/**
	 * 获取探头运单数据信息
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getBoxOrderInfo() {
		// Builds a two-level list after the header: each node row has type "0" and empty order
		// fields, followed by that node's orders with type "1"; a node with no orders appears on
		// its own.
		int Index;
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("type", "探头or订单");
		title.put("NodeId", "探头ID");
		title.put("NodeNo", "探头编号");
		title.put("OrderNo", "运单号");
		title.put("OrderSendDate", "发货日期");
		title.put("OrderSignDate", "签收日期");
		title.put("OrderState", "状态");
		title.put("OrderChoose", false);
		orders.add(title);
		Cursor curNode = db.rawQuery(
				"select * from tbNodeInfo order by Node_Self_No", null);
		curNode.moveToFirst();

		int state;
		while (!curNode.isAfterLast()) {
			HashMap<String, Object> node = new HashMap<String, Object>();
			node.put("type", "0");
			node.put("NodeId", curNode.getString(curNode
					.getColumnIndex("Node_RealId")));
			node.put("NodeNo", curNode.getString(curNode
					.getColumnIndex("Node_No")));
			node.put("OrderNo", "");
			node.put("OrderSendDate", "");
			node.put("OrderSignDate", "");
			node.put("OrderState", "");
			node.put("OrderChoose", false);
			orders.add(node);
			// Only orders whose OrderNodeId equals this node's Node_RealId are listed under it, so
			// each order is placed under the node it belongs to.
			Cursor cursor = db
					.rawQuery(
							"select * from tbOrderInfo where OrderNodeId=?",
							new String[] { String.valueOf(curNode
									.getString(curNode
											.getColumnIndex("Node_RealId"))) });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, Object> order = new HashMap<String, Object>();
				order.put("type", "1");

				order.put("NodeId", curNode.getString(curNode
						.getColumnIndex("Node_RealId")));
				order.put("NodeNo", curNode.getString(curNode
						.getColumnIndex("Node_No")));

				Index = cursor.getColumnIndex("OrderNo");
				order.put("OrderNo", cursor.getString(Index));

				Index = cursor.getColumnIndex("OrderSendDate");
				order.put("OrderSendDate", cursor.getString(Index));

				Index = cursor.getColumnIndex("OrderSignDate");
				order.put("OrderSignDate", cursor.getString(Index));

				Index = cursor.getColumnIndex("OrderState");
				state = Integer.parseInt(cursor.getString(Index));
				switch (state) {
				case 0:
					order.put("OrderState", "未发货");
					break;
				case 1:
					order.put("OrderState", "待签收");
					break;
				case 2:
					order.put("OrderState", "已签收");
					break;
				default:
					order.put("OrderState", "未发货");
					break;
				}
				order.put("OrderChoose", false);
				orders.add(order);
				cursor.moveToNext();
			}
			curNode.moveToNext();
		}
		return orders;
	}

	/**
	 * 获取探头订单
	 */
	public ArrayList<HashMap<String, Object>> getBoxOrder() {
		// Walks the nodes exactly like getBoxOrderInfo but adds no node rows, so the result is the
		// header followed only by type "1" order rows, grouped by node in Node_Self_No order.
		int Index;
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("type", "探头or订单");
		title.put("NodeId", "探头ID");
		title.put("NodeNo", "探头编号");
		title.put("OrderNo", "运单号");
		title.put("OrderSendDate", "发货日期");
		title.put("OrderSignDate", "签收日期");
		title.put("OrderState", "状态");
		title.put("OrderChoose", false);
		orders.add(title);
		Cursor curNode = db.rawQuery(
				"select * from tbNodeInfo order by Node_Self_No", null);
		curNode.moveToFirst();

		int state;
		while (!curNode.isAfterLast()) {
			Cursor cursor = db
					.rawQuery(
							"select * from tbOrderInfo where OrderNodeId=?",
							new String[] { String.valueOf(curNode
									.getString(curNode
											.getColumnIndex("Node_RealId"))) });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, Object> order = new HashMap<String, Object>();
				order.put("type", "1");
				order.put("NodeId", curNode.getString(curNode
						.getColumnIndex("Node_RealId")));
				order.put("NodeNo", curNode.getString(curNode
						.getColumnIndex("Node_No")));

				Index = cursor.getColumnIndex("OrderNo");
				order.put("OrderNo", cursor.getString(Index));

				Index = cursor.getColumnIndex("OrderSendDate");
				order.put("OrderSendDate", cursor.getString(Index));

				Index = cursor.getColumnIndex("OrderSignDate");
				order.put("OrderSignDate", cursor.getString(Index));

				Index = cursor.getColumnIndex("OrderState");
				state = Integer.parseInt(cursor.getString(Index));
				switch (state) {
				case 0:
					order.put("OrderState", "未发货");
					break;
				case 1:
					order.put("OrderState", "待签收");
					break;
				case 2:
					order.put("OrderState", "已签收");
					break;
				default:
					order.put("OrderState", "未发货");
					break;
				}
				order.put("OrderChoose", false);
				orders.add(order);
				cursor.moveToNext();
			}
			curNode.moveToNext();
		}
		return orders;
	}

	/**
	 * 获取未签收的运单
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getNotSignOrderInfo() {
		// Lists every order whose state is not '2', whatever node it belongs to, after a header
		// that has no node fields.
		Cursor cursor = db.rawQuery(
				"select * from tbOrderInfo where OrderState <>'2'", null);
		int Index;
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("OrderNo", "运单号");
		title.put("OrderSendDate", "发货日期");
		title.put("OrderSignDate", "签收日期");
		title.put("OrderState", "状态");
		title.put("OrderChoose", false);
		orders.add(title);
		cursor.moveToFirst();
		int state;
		while (!cursor.isAfterLast()) {
			HashMap<String, Object> order = new HashMap<String, Object>();

			Index = cursor.getColumnIndex("OrderNo");
			order.put("OrderNo", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderSendDate");
			order.put("OrderSendDate", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderSignDate");
			order.put("OrderSignDate", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderState");
			state = Integer.parseInt(cursor.getString(Index));
			switch (state) {
			case 0:
				order.put("OrderState", "未发货");
				break;
			case 1:
				// Code 1 gets a different caption here than in getOrderInfo and getBoxOrderInfo.
				order.put("OrderState", "已发货");
				break;
			case 2:
				order.put("OrderState", "已签收");
				break;
			default:
				order.put("OrderState", "未发货");
				break;
			}
			order.put("OrderChoose", false);
			orders.add(order);
			cursor.moveToNext();
		}
		return orders;
	}

	/**
	 * 获取指定探头未签收的运单
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getNotSignOrderInfoByNodeId(
			String strNodeId) {
		// Same as getNotSignOrderInfo, restricted to orders whose OrderNodeId equals strNodeId.
		Cursor cursor = db.rawQuery(
				"select * from tbOrderInfo where OrderState <>'2' and OrderNodeId=?",
				new String[] { String.valueOf(strNodeId) });
		int Index;
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("OrderNo", "运单号");
		title.put("OrderSendDate", "发货日期");
		title.put("OrderSignDate", "签收日期");
		title.put("OrderState", "状态");
		title.put("OrderChoose", false);
		orders.add(title);
		cursor.moveToFirst();
		int state;
		while (!cursor.isAfterLast()) {
			HashMap<String, Object> order = new HashMap<String, Object>();
			Index = cursor.getColumnIndex("OrderNo");
			order.put("OrderNo", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderSendDate");
			order.put("OrderSendDate", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderSignDate");
			order.put("OrderSignDate", cursor.getString(Index));

			Index = cursor.getColumnIndex("OrderState");
			state = Integer.parseInt(cursor.getString(Index));
			switch (state) {
			case 0:
				order.put("OrderState", "未发货");
				break;
			case 1:
				order.put("OrderState", "已发货");
				break;
			case 2:
				order.put("OrderState", "已签收");
				break;
			default:
				order.put("OrderState", "未发货");
				break;
			}
			order.put("OrderChoose", false);
			orders.add(order);
			cursor.moveToNext();
		}
		return orders;
	}

	/**
	 * 获取NodeId
	 * 
	 * @return
	 */
	public String getNodeIdByNodeNo(String strNodeNo) {
		// If several nodes share the Node_No, the loop keeps the last row's id; null is returned
		// when none match.
		Cursor cursor = db.rawQuery(
				"select * from tbNodeInfo where Node_No=?",
				new String[] { String.valueOf(strNodeNo) });
		int Index;
		String nodeId = null;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("Node_RealId");
			nodeId = cursor.getString(Index);
			cursor.moveToNext();
		}
		return nodeId;
	}

	/**
	 * 添加运单信息
	 * 
	 * @param orderno
	 * @param orderstate
	 */
	public void addOrderInfo(String orderno, String orderstate,
			String ordertype, String ordernodeId) {
		// BatchNo and the dates are left unset; updateBatchNo, updateAddBatchNo and
		// updateOrderState fill them in later.
		ContentValues values = new ContentValues();
		values.put("OrderNo", orderno);
		values.put("OrderState", orderstate);
		values.put("OrderType", ordertype);
		values.put("OrderNodeId", ordernodeId);
		db.insert("tbOrderInfo", "id", values);
	}

	/**
	 * 判断运单号是否存在
	 * 
	 * @param orderno
	 * @return
	 */
	public boolean existOrderNo(String orderno) {
		// Only reports whether a matching row exists; the cursor is closed before returning.
		Cursor cursor = db.query("tbOrderInfo", null, "OrderNo=?",
				new String[] { String.valueOf(orderno) }, null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * 从本地移除运单
	 * 
	 * @param orderno
	 */
	public void deleteOrderInfo(String orderno) {
		// orderno is an IN list, so text values carry their own quotes, as in "'A1','B2'", and one
		// call can remove several orders.
		String strSql = "delete from tbOrderInfo where OrderNo in (" + orderno
				+ ")";
		db.execSQL(strSql);
	}

	/**
	 * 修改批次
	 * 
	 * @param BatchNo
	 * @param SendDate
	 */
	public void updateBatchNo(String BatchNo, String SendDate) {
		// Orders that already carry a batch are deleted first, then every remaining order gets the
		// new batch, the send date and state 1. A row whose BatchNo is NULL is not matched by <>''
		// in SQL, so it is kept and restamped like an empty one.
		String strSql = "delete from tbOrderInfo where BatchNo<>''";
		db.execSQL(strSql);
		strSql = "update tbOrderInfo set BatchNo=?,OrderSendDate=?,OrderState='1'";
		db.execSQL(strSql, new Object[] { BatchNo, SendDate });
	}

	/**
	 * 修改批次
	 * 
	 * @param BatchNo
	 * @param OrderNo
	 * @param SendDate
	 */
	public void updateAddBatchNo(String BatchNo, String OrderNo, String SendDate) {
		// Stamps only the named order, leaving the batches of all other orders as they are.
		String strSql = "update tbOrderInfo set BatchNo=?,OrderSendDate=?,OrderState='1' where OrderNo=?";
		db.execSQL(strSql, new Object[] { BatchNo, SendDate, OrderNo });
	}

	/**
	 * 修改运单状态
	 * 
	 * @param strState
	 * @param strOrderNos
	 * @param date
	 */
	public void updateOrderState(String strState, String strOrderNos,
			String date) {
		String strSql = "";
		// State "1" writes the send date and state "2" the sign date; any other state changes
		// nothing. strOrderNos is an IN list of quoted order numbers.
		if (strState.equals("1")) {
			strSql = "update tbOrderInfo set OrderState=?,OrderSendDate=? where OrderNo in ("
					+ strOrderNos + ")";
			db.execSQL(strSql, new Object[] { strState, date });
		} else if (strState.equals("2")) {
			// An empty list with state "2" signs every order still in state 0 or 1 in a single
			// update.
			if (strOrderNos.equals("")) {
				strSql = "update tbOrderInfo set OrderState=?,OrderSignDate=?  where OrderState in ('0','1')";
			} else {
				strSql = "update tbOrderInfo set OrderState=?,OrderSignDate=?  where OrderNo in ("
						+ strOrderNos + ")";
			}
			db.execSQL(strSql, new Object[] { strState, date });
		}
	}

	/**
	 * 获取运单号，包括运单号,运单类型,相应探头Id，以#间隔
	 * 
	 * @return
	 */
	public String getOrderNos() {
		// Builds "no,type,nodeId" per order joined by "#"; two orders give "A1,0,5#B2,0,-1" once
		// the trailing "#" is cut, and an empty table gives "".
		String strOrderNos = "";
		Cursor cursor = db
				.query("tbOrderInfo", null, null, null, null, null, null);
		cursor.moveToFirst();
		int Index;
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("OrderNo");
			strOrderNos += cursor.getString(Index) + ",";

			Index = cursor.getColumnIndex("OrderType");
			strOrderNos += cursor.getString(Index) + ",";

			Index = cursor.getColumnIndex("OrderNodeId");
			strOrderNos += cursor.getString(Index) + "#";
			cursor.moveToNext();
		}
		if (!strOrderNos.equals(""))
			strOrderNos = strOrderNos.substring(0, strOrderNos.length() - 1);
		else
			strOrderNos = "";
		return strOrderNos;
	}

	/**
	 * 获取全部传感器ID
	 * 
	 * @return
	 */
	public String[] getNodeIds() {
		// Returns Node_RealId values in Node_Self_No order; an empty table gives a zero-length
		// array rather than null, and a null id appears as the text "null".
		String strIds = "";
		Cursor cursor = db.query("tbNodeInfo", null, null, null,
				null, null, "Node_Self_No");
		cursor.moveToFirst();
		int Index;
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("Node_RealId");
			strIds += cursor.getString(Index) + ",";
			cursor.moveToNext();
		}
		if (strIds.equals("")) {
			String[] str = {};
			return str;
		} else {
			strIds = strIds.substring(0, strIds.length() - 1);
			return strIds.split(",");
		}
	}

	/**
	 * 获取传感器ID(考虑唯一标识），逗号相隔
	 * 
	 * @param strNodeNos
	 * @return
	 */
	public String getNodeIds(String strNodeNos) {
		// strNodeNos is an IN list of Node_No values; the result quotes each Node_RealId, as in
		// "'11','12'", so it fits the nodeIds argument of getAvgPrintData. No match gives an empty
		// string.
		String strIds = "";
		String sql = "select * from tbNodeInfo where Node_No in ("
				+ strNodeNos + ") order by Node_Self_No";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int Index;
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("Node_RealId");
			strIds += "'" + cursor.getString(Index) + "',";
			cursor.moveToNext();
		}
		if (strIds.equals("")) {
			strIds = "";
		} else {
			strIds = strIds.substring(0, strIds.length() - 1);
		}
		return strIds;
	}

	/**
	 * 打印数据查询
	 * 
	 * @param NodeIDs
	 * @param printBeginDate
	 * @param printEndDate
	 * @return[[数据1],[数据2]……..]
	 */
	public ArrayList<ArrayList<DataModel>> getPointPrintData(String[] NodeIDs,
			String printBeginDate, String printEndDate) {
		// One query runs per id, so element i of the result always belongs to NodeIDs[i].
		ArrayList<ArrayList<DataModel>> dataList = new ArrayList<ArrayList<DataModel>>();
		for (int i = 0; i < NodeIDs.length; i++) {
			// Both Date bounds are inclusive and compared as text, so they must use the same
			// format as the stored Date values for the range to hold.
			String sql = "select * from tbTHDataAllInfo where NodeID=? and Date>=? and Date <=? order by Date";
			Cursor cursor = db.rawQuery(sql, new String[] {
					String.valueOf(NodeIDs[i]), String.valueOf(printBeginDate),
					String.valueOf(printEndDate) });
			int Index;
			// moveToFirst returns false for an empty result, which sends the node to the
			// empty-list branch.
			if (cursor.moveToFirst()) {
				ArrayList<DataModel> list = new ArrayList<DataModel>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DataModel model = new DataModel();
					Index = cursor.getColumnIndex("NodeID");
					model.setmNodeID(cursor.getString(Index));
					Index = cursor.getColumnIndex("Tem");
					model.setmTem(cursor.getString(Index));
					Index = cursor.getColumnIndex("Hem");
					model.setmHem(cursor.getString(Index));
					Index = cursor.getColumnIndex("Date");
					model.setmDate(cursor.getString(Index));
					list.add(model);
					cursor.moveToNext();
				}
				dataList.add(list);
			} else {
				// a point without readings keeps its own, empty column
				dataList.add(new ArrayList<DataModel>());
			}
		}
		return dataList;
	}

	/**
	 * 获取平均温度
	 * 
	 * @param printBeginDate
	 * @param printEndDate
	 * @return
	 */
	public ArrayList<DataModel> getAvgPrintData(String printBeginDate,
			String printEndDate) {
		// Averages the temperatures of all nodes that share the exact same Date text and rounds to
		// one decimal, so readings of 4.0 and 5.0 at one Date give 4.5.
		String sql = "SELECT ROUND(avg(Tem),1) as AvgT,Date FROM tbTHDataAllInfo where Date>=? and Date <=? group by Date order by Date ";
		Cursor cursor = db.rawQuery(sql, new String[] {
				String.valueOf(printBeginDate), String.valueOf(printEndDate) });
		int Index;
		ArrayList<DataModel> list = new ArrayList<DataModel>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DataModel model = new DataModel();
			Index = cursor.getColumnIndex("AvgT");
			model.setmTem(cursor.getString(Index));
			Index = cursor.getColumnIndex("Date");
			model.setmDate(cursor.getString(Index));
			list.add(model);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * 获取平均温度
	 * 
	 * @param printBeginDate
	 * @param printEndDate
	 * @param nodeIds
	 * @return
	 */
	public ArrayList<DataModel> getAvgPrintData(String printBeginDate,
			String printEndDate, String nodeIds) {
		// Works like the overload above but keeps only nodes in nodeIds, a quoted IN list such as
		// the one getNodeIds(String) returns.
		String sql = "SELECT ROUND(avg(Tem),1) as AvgT,Date FROM tbTHDataAllInfo where Date>=? and Date <=? and NodeID in ("
				+ nodeIds
				+ ") group by Date order by Date ";
		Cursor cursor = db.rawQuery(sql, new String[] {
				String.valueOf(printBeginDate), String.valueOf(printEndDate) });
		int Index;
		ArrayList<DataModel> list = new ArrayList<DataModel>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DataModel model = new DataModel();
			Index = cursor.getColumnIndex("AvgT");
			model.setmTem(cursor.getString(Index));
			Index = cursor.getColumnIndex("Date");
			model.setmDate(cursor.getString(Index));
			list.add(model);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * 获取最早发货时间
	 * 
	 * @param orderNos
	 * @return
	 */
	public String getSendDateByOrderNo(String orderNos) {
		String s = null;
		// Takes the smallest send date of the listed orders, compared as text; when no order
		// matches, the single aggregate row holds null and null is returned.
		String sql = "SELECT min(OrderSendDate) as OrderSendDate  FROM tbOrderInfo where OrderNo in ("
				+ orderNos + ")";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int Index;
		if (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("OrderSendDate");
			s = cursor.getString(Index);
		}
		return s;
	}

	/**
	 * 保存轨迹信息
	 * 
	 * @param Latitude
	 * @param Longitude
	 * @param Speed
	 * @param DeclinationDirection
	 * @param ReceiveSatelliteCount
	 * @param Status
	 * @param TemInfor
	 */
	public void trackDataSave(String Latitude, String Longitude, String Speed,
			String DeclinationDirection, String ReceiveSatelliteCount,
			String Status, String TemInfor) {
		// Latitude goes into the Dimensions column, and getFailTrackData reads it back from there.
		// CREATED_DATE is the device's current local time, not a time taken from the GPS fix.
		ContentValues values = new ContentValues();
		values.put("Equip_ID", SysParameter.strEquip_ID);
		values.put("Longitude", Longitude);
		values.put("Dimensions", Latitude);
		values.put("GroundSpeed", Speed);
		values.put("Direction", DeclinationDirection);
		values.put("Satellitic_Count", ReceiveSatelliteCount);
		values.put("GPSState", Status);
		values.put("CREATED_DATE",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		values.put("TemInfor", TemInfor);

		db.insert("tbEquipTrackOldInfo", "id", values);
	}

	/**
	 * 获取轨迹数据保存至Web服务中
	 */
	public synchronized String[] getFailTrackData() {
		WebService webService = new WebService();
		// At most 15 track rows are packed per call; the result has the same two-element layout as
		// getFailData and is null when the table is empty.
		Cursor cursor = db.rawQuery(
				"select * from tbEquipTrackOldInfo Limit 15", null);
		int Index;
		String oldTBid = "";
		String strTrackDatas = "";
		String strTrackData = "";
		String oldEquipID = "";
		String oldDimensions = "";
		String oldLongitude = "";
		String oldGroundSpeed = "";
		String oldDirection = "";
		String oldSatellitic_Count = "";
		String oldGPSState = "";
		String oldTemInfor = "";
		String oldCREATED_DATE = "";

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("Equip_ID");
			oldEquipID = cursor.getString(Index);

			Index = cursor.getColumnIndex("Dimensions");
			oldDimensions = cursor.getString(Index);

			Index = cursor.getColumnIndex("Longitude");
			oldLongitude = cursor.getString(Index);

			Index = cursor.getColumnIndex("GroundSpeed");
			oldGroundSpeed = cursor.getString(Index);

			Index = cursor.getColumnIndex("Direction");
			oldDirection = cursor.getString(Index);

			Index = cursor.getColumnIndex("Satellitic_Count");
			oldSatellitic_Count = cursor.getString(Index);

			Index = cursor.getColumnIndex("GPSState");
			oldGPSState = cursor.getString(Index);

			Index = cursor.getColumnIndex("TemInfor");
			oldTemInfor = cursor.getString(Index);

			Index = cursor.getColumnIndex("CREATED_DATE");
			oldCREATED_DATE = cursor.getString(Index);

			strTrackData = webService.GetTrackData(oldEquipID, oldDimensions,
					oldLongitude, oldGroundSpeed, oldDirection,
					oldSatellitic_Count, oldGPSState, oldTemInfor,
					oldCREATED_DATE);
			strTrackDatas += strTrackData;

			Index = cursor.getColumnIndex("_id");
			oldTBid += cursor.getString(Index) + ",";

			cursor.moveToNext();
		}
		if (oldTBid != "") {
			oldTBid = oldTBid.substring(0, oldTBid.length() - 1);
			String[] strReturn = { oldTBid, strTrackDatas };
			return strReturn;
		} else
			return null;
	}

	/**
	 * 删除轨迹数据
	 */
	public void deleteFailTrackData(String strids) {
		// strids is the id list from element 0 of getFailTrackData, placed into the statement as
		// given.
		String strSql = "delete from tbEquipTrackOldInfo where _id in ("
				+ strids + ")";
		db.execSQL(strSql);
	}

	/**
	 * 获取不同点的历史折线图数据
	 * 
	 * @param nodeNo
	 * @return
	 */
	public TimeSeries[][] getLocationDataSeries(String nodeNo) {
		// Any exception, including an empty result or a value that does not parse, makes the
		// method return null rather than a partly built chart.
		try {
			String strSql = "Select * From tbTHDataAllInfo t left join tbnodeinfo n on t.NodeID=n.Node_RealId where n.Node_No=? order by date asc ";
			Cursor cursor = db.rawQuery(strSql,
					new String[] { String.valueOf(nodeNo) });
			// SimpleDateFormat.parse reads from the start and ignores trailing text, so a stored
			// value with seconds loses them, while a value not matching this pattern throws
			// ParseException.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// series[0] holds temperature and series[1] humidity, each point keyed by the
			// reading's Date.
			TimeSeries[] series = new TimeSeries[] { new TimeSeries(""),
					new TimeSeries("") };
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				double tem = Double.parseDouble(cursor.getString(cursor
						.getColumnIndex("Tem")));
				double hem = Double.parseDouble(cursor.getString(cursor
						.getColumnIndex("Hem")));
				series[0].add(fmt.parse(cursor.getString(cursor
						.getColumnIndex("Date"))), tem);
				series[1].add(fmt.parse(cursor.getString(cursor
						.getColumnIndex("Date"))), hem);
				cursor.moveToNext();
			}
			// Titles come from the first row; with no rows this read throws and the catch returns
			// null.
			cursor.moveToFirst();
			series[0].setTitle(cursor.getString(cursor
					.getColumnIndex("Node_No")));
			series[1].setTitle(cursor.getString(cursor
					.getColumnIndex("Node_No")));

			// Each of the four threshold series gets two points, at the first and the last reading
			// time, which draws each limit as a flat line across the plotted span; titles carry
			// the limit with its unit.
			TimeSeries[] seriesThreshold = new TimeSeries[] {
					new TimeSeries(""), new TimeSeries(""),
					new TimeSeries(""), new TimeSeries("") };
			cursor.moveToFirst();
			seriesThreshold[0].setTitle("上限("
					+ cursor.getString(cursor.getColumnIndex("Node_MaxTem"))
					+ "℃)");
			seriesThreshold[1].setTitle("下限("
					+ cursor.getString(cursor.getColumnIndex("Node_MinTem"))
					+ "℃)");
			seriesThreshold[2].setTitle("上限("
					+ cursor.getString(cursor.getColumnIndex("Node_MaxHem"))
					+ "%)");
			seriesThreshold[3].setTitle("下限("
					+ cursor.getString(cursor.getColumnIndex("Node_MinHem"))
					+ "%)");
			seriesThreshold[0]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MaxTem"))));
			seriesThreshold[1]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MinTem"))));
			seriesThreshold[2]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MaxHem"))));
			seriesThreshold[3]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MinHem"))));
			// The rows are sorted by date ascending, so the last row holds the latest reading time
			// for the second threshold points.
			cursor.moveToLast();
			seriesThreshold[0]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MaxTem"))));
			seriesThreshold[1]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MinTem"))));
			seriesThreshold[2]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MaxHem"))));
			seriesThreshold[3]
					.add(fmt.parse(cursor.getString(cursor
							.getColumnIndex("Date"))),
							Double.parseDouble(cursor.getString(cursor
									.getColumnIndex("Node_MinHem"))));

			TimeSeries[][] seriess = new TimeSeries[][] { series,
					seriesThreshold };
			return seriess;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取历史折线图的坐标轴区间
	 * 
	 * @param strNodeNo
	 * @return
	 */
	public double[] getChartYThreshold(String strNodeNo) {
		// array holds, in order, the upper and lower temperature bounds, then the upper and lower
		// humidity bounds for the chart axes.
		double[] array = new double[4];
		String strSql = "Select max(t.Tem) as maxTem,min(t.Tem) as minTem,max(t.Hem) as maxHem,"
				+ "min(t.Hem) as minHem,n.Node_MaxTem ,n.Node_MinTem, n.Node_MaxHem, n.Node_MinHem "
				+ "From tbTHDataAllInfo t left join tbnodeinfo n on t.NodeID=n.Node_RealId where "
				+ "n.Node_No=?";
		Cursor cursor = db.rawQuery(strSql,
				new String[] { String.valueOf(strNodeNo) });
		double MaxTem = 0, MinTem = 0, MaxHem = 0, MinHem = 0, NodeMaxTem = 0, NodeMinTem = 0, NodeMaxHem = 0, NodeMinHem = 0;
		cursor.moveToFirst();
		// A node without stored readings gives one row of nulls; its bounds stay 0.
		while (!cursor.isAfterLast() && !cursor.isNull(cursor.getColumnIndex("maxTem"))) {
			MaxTem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("maxTem")));
			MinTem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("minTem")));
			MaxHem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("maxHem")));
			MinHem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("minHem")));
			NodeMaxTem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("Node_MaxTem")));
			NodeMinTem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("Node_MinTem")));
			NodeMaxHem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("Node_MaxHem")));
			NodeMinHem = Double.parseDouble(cursor.getString(cursor
					.getColumnIndex("Node_MinHem")));
			cursor.moveToNext();
		}
		// Each bound takes the wider of the observed extreme and the configured limit and adds 15
		// of margin: a maximum reading of 9.3 against a limit of 8 gives 24.3, and a minimum of
		// 1.2 against a limit of 0 gives -15. With no readings all values stay 0, giving 15 and
		// -15.
		if (MaxTem > NodeMaxTem)
			array[0] = 15 + MaxTem;
		else
			array[0] = 15 + NodeMaxTem;
		if (MinTem < NodeMinTem)
			array[1] = MinTem - 15;
		else
			array[1] = NodeMinTem - 15;
		if (MaxHem > NodeMaxHem)
			array[2] = 15 + MaxHem;
		else
			array[2] = 15 + NodeMaxHem;
		if (MinHem < NodeMinHem)
			array[3] = MinHem - 15;
		else
			array[3] = NodeMinHem - 15;
		return array;
	}

	/**
	 * 插入车次卸货批次操作失败信息
	 * 
	 * @param strLotNo
	 * @param strBeginTime
	 */
	public void insertLotInfoToFailTb(String strLotNo, String strBeginTime) {
		// Queues a batch event with dateType "0" for getUpdateFailBatchOrderData; its end time
		// stays empty until updateLotInfoToFailTb sets it.
		ContentValues values = new ContentValues();
		values.put("dateCarId", SysParameter.strEquip_ID);
		values.put("dateLotNumber", strLotNo);
		values.put("dateBeginTime", strBeginTime);
		values.put("dateType", "0");
		db.insert("tbOrderUpdateFail", "id", values);
	}

	/**
	 * 更新车次卸货批次信息结束时间
	 * 
	 * @param strLotNo
	 * @param strEndTime
	 */
	public void updateLotInfoToFailTb(String strLotNo, String strEndTime) {
		// An existing type-0 row for the lot only receives the end time; otherwise a full row is
		// inserted, taking its begin time from SysParameter.strSendDate.
		if (existFailBatchNo(strLotNo)) {
			String strSql = "update tbOrderUpdateFail set dateEndTime=? where dateLotNumber=? and dateType='0'";
			db.execSQL(strSql, new Object[] { strEndTime, strLotNo });
		} else {
			String strSql = "insert into tbOrderUpdateFail (dateCarId,dateLotNumber,dateBeginTime,dateEndTime,dateType) values (?,?,?,?,'0')";
			db.execSQL(strSql, new Object[] { SysParameter.strEquip_ID,
					strLotNo, SysParameter.strSendDate, strEndTime });
		}
	}

	/**
	 * 车次卸货批次操作信息是否存在
	 * 
	 * @param strLotNo
	 * @return
	 */
	public boolean existFailBatchNo(String strLotNo) {
		// Reports only whether a type-0 row exists for the lot.
		Cursor cursor = db.query("tbOrderUpdateFail", null,
				"dateLotNumber=?  and dateType='0'",
				new String[] { String.valueOf(strLotNo) }, null, null, null);
		return cursor.moveToFirst();
	}

	/**
	 * 根据运单号获取操作运单的运单信息
	 * 
	 * @param strOrderNo
	 * @return
	 */
	public String[] getOrderInfoByNo(String strOrderNo) {
		// The order must exist: with no match the cursor stays outside the rows and getString
		// throws. Element 0 is BatchNo and element 1 OrderSendDate of the first match.
		String strSql = "select * from tbOrderInfo where OrderNo=?";
		Cursor cursor = db.rawQuery(strSql,
				new String[] { String.valueOf(strOrderNo) });
		cursor.moveToFirst();
		String[] ss = { cursor.getString(cursor.getColumnIndex("BatchNo")),
				cursor.getString(cursor.getColumnIndex("OrderSendDate")) };
		return ss;

	}

	/**
	 * 插入运单操作失败信息
	 * 
	 * @param strOrderNo
	 * @param strOrderType
	 * @param strOrderNodeId
	 * @param strBeginTime
	 */
	public void insertOrderInfoToFailTb(String strOrderNo, String strOrderType,
			String strOrderNodeId, String strBeginTime) {
		ContentValues values = new ContentValues();
		values.put("dateCarId", SysParameter.strEquip_ID);
		// dateLotNumber packs the order's batch, type and node id as "B7|1|42", so the order must
		// already be stored in tbOrderInfo.
		values.put("dateLotNumber", getOrderInfoByNo(strOrderNo)[0] + "|"
				+ strOrderType + "|" + strOrderNodeId);
		values.put("dateOrderNo", strOrderNo);
		values.put("dateBeginTime", strBeginTime);
		values.put("dateType", "1");
		db.insert("tbOrderUpdateFail", "id", values);
	}

	/**
	 * 更新运单信息结束时间
	 * 
	 * @param strOrderNo
	 * @param strEndTime
	 */
	public void updateOrderInfoToFailTb(String strOrderNo, String strEndTime) {
		// The insert branch stores the plain batch in dateLotNumber, without the packed form, and
		// uses the order's own send date as begin time.
		if (existFailOrderNo(strOrderNo)) {
			String strSql = "update tbOrderUpdateFail set dateEndTime=? where dateOrderNo=? and dateType='1'";
			db.execSQL(strSql, new Object[] { strEndTime, strOrderNo });
		} else {
			String strSql = "insert into tbOrderUpdateFail (dateCarId,dateLotNumber,dateOrderNo,dateBeginTime,dateEndTime,dateType) values (?,?,?,?,?,'1')";
			db.execSQL(strSql, new Object[] { SysParameter.strEquip_ID,
					getOrderInfoByNo(strOrderNo)[0], strOrderNo,
					getOrderInfoByNo(strOrderNo)[1], strEndTime });
		}
	}

	/**
	 * 运单操作信息是否存在
	 * 
	 * @param strOrderNo
	 * @return
	 */
	public boolean existFailOrderNo(String strOrderNo) {
		Cursor cursor = db.query("tbOrderUpdateFail", null,
				"dateOrderNo=? and dateType='1'",
				new String[] { String.valueOf(strOrderNo) }, null, null, null);
		return cursor.moveToFirst();
	}

	/**
	 * 插入卸货待传数据信息
	 * 
	 * @param strUnLoadLotNum
	 * @param strBeginTime
	 */
	public void insertUnLoadInfoToFailTb(String strUnLoadLotNum,
			String strBeginTime) {
		// Unloading events use dateType "3", with the unloading lot in dateOrderNo and the current
		// batch from SysParameter.strBatchNo in dateLotNumber.
		ContentValues values = new ContentValues();
		values.put("dateCarId", SysParameter.strEquip_ID);
		values.put("dateLotNumber", SysParameter.strBatchNo);
		values.put("dateOrderNo", strUnLoadLotNum);
		values.put("dateBeginTime", strBeginTime);
		values.put("dateType", "3");
		db.insert("tbOrderUpdateFail", "id", values);
	}

	/**
	 * 更新未卸货数据信息
	 * 
	 * @param strUnLoadLotNum
	 * @param strBeginTime
	 * @param strEndTime
	 */
	public void updateUnLoadInfoToFailTb(String strUnLoadLotNum,
			String strBeginTime, String strEndTime) {
		// Finds the row by the unloading lot; if none exists, a full type-3 row is inserted with
		// both times.
		if (existFailUnLoadLotNum(strUnLoadLotNum)) {
			String strSql = "update tbOrderUpdateFail set dateEndTime=? where dateOrderNo=? and dateType='3'";
			db.execSQL(strSql, new Object[] { strEndTime, strUnLoadLotNum });
		} else {
			String strSql = "insert into tbOrderUpdateFail (dateCarId,dateLotNumber,dateOrderNo,dateBeginTime,dateEndTime,dateType) values (?,?,?,?,?,'3')";
			db.execSQL(strSql, new Object[] { SysParameter.strEquip_ID,
					SysParameter.strBatchNo, strUnLoadLotNum, strBeginTime,
					strEndTime });
		}
	}

	/**
	 * 卸货批次是否存在
	 * 
	 * @param strUnLoadLotNum
	 * @return
	 */
	public boolean existFailUnLoadLotNum(String strUnLoadLotNum) {
		Cursor cursor = db.query("tbOrderUpdateFail", null,
				"dateOrderNo=? and dateType='3'",
				new String[] { String.valueOf(strUnLoadLotNum) },
				null, null, null);
		return cursor.moveToFirst();
	}

	/**
	 * 获取订单数据
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getAllOrderInfo() {
		// Unlike the list methods above, there is no header row and OrderState keeps its raw code
		// text.
		Cursor cursor = db.query("tbOrderInfo", null, null, null, null, null,
				null);
		ArrayList<HashMap<String, String>> orderList = new ArrayList<HashMap<String, String>>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, String> order = new HashMap<String, String>();
			order.put(
					"BatchNo",
					cursor.getString(cursor.getColumnIndex("BatchNo")));
			order.put(
					"OrderNo",
					cursor.getString(cursor.getColumnIndex("OrderNo")));
			order.put("OrderSendDate",
					cursor.getString(cursor.getColumnIndex("OrderSendDate")));
			order.put("OrderSignDate",
					cursor.getString(cursor.getColumnIndex("OrderSignDate")));
			order.put("OrderState",
					cursor.getString(cursor.getColumnIndex("OrderState")));
			order.put("OrderType",
					cursor.getString(cursor.getColumnIndex("OrderType")));
			order.put("OrderNodeId",
					cursor.getString(cursor.getColumnIndex("OrderNodeId")));
			orderList.add(order);
			cursor.moveToNext();
		}
		return orderList;
	}

	/**
	 * 获取数据保存至Web服务中
	 */
	public synchronized String[] getUpdateFailBatchOrderData() {
		// Reads up to 20 queued events of every dateType and returns ids and payload in the layout
		// of getFailData, or null when the table is empty.
		WebService webService = new WebService();
		Cursor cursor = db.rawQuery(
				"select * from tbOrderUpdateFail Limit 20", null);
		int Index;
		String oldTBid = "";
		String strDatas = "";
		String strData = "";
		String strCarId = "";
		String strLotNumber = "";
		String strOrderNo = "";
		String strBeginTime = "";
		String strEndTime = "";
		String strType = "";

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("dateCarId");
			strCarId = cursor.getString(Index);

			Index = cursor.getColumnIndex("dateLotNumber");
			strLotNumber = cursor.getString(Index);
			// Null or empty fields are sent as "0", so an event without an order number or end
			// time still fills every payload field; dateType is passed through unchanged.
			if (strLotNumber == null || strLotNumber.equals("")) {
				strLotNumber = "0";
			}

			Index = cursor.getColumnIndex("dateOrderNo");
			strOrderNo = cursor.getString(Index);
			if (strOrderNo == null || strOrderNo.equals("")) {
				strOrderNo = "0";
			}

			Index = cursor.getColumnIndex("dateBeginTime");
			strBeginTime = cursor.getString(Index);
			if (strBeginTime == null || strBeginTime.equals("")) {
				strBeginTime = "0";
			}

			Index = cursor.getColumnIndex("dateEndTime");
			strEndTime = cursor.getString(Index);
			if (strEndTime == null || strEndTime.equals("")) {
				strEndTime = "0";
			}

			Index = cursor.getColumnIndex("dateType");
			strType = cursor.getString(Index);

			strData = webService.GetBatchOrderData(strCarId, strLotNumber,
					strOrderNo, strBeginTime, strEndTime, strType);
			strDatas += strData;

			Index = cursor.getColumnIndex("_id");
			oldTBid += cursor.getString(Index) + ",";
			cursor.moveToNext();
		}
		if (oldTBid != "") {
			oldTBid = oldTBid.substring(0, oldTBid.length() - 1);
			String[] strReturn = { oldTBid, strDatas };
			return strReturn;
		} else
			return null;
	}

	/**
	 * 删除同步成功的ID数据
	 */
	public void deleteBatchOrderFailData(String strids) {
		// strids is element 0 from getUpdateFailBatchOrderData, placed into the statement as
		// given.
		String strSql = "delete from tbOrderUpdateFail where _id in ("
				+ strids + ")";
		db.execSQL(strSql);
	}

	/**
	 * 插入车辆状态至表tbOrderUpdateFail
	 * 
	 * @param CarState
	 */
	public void insertCatStateToFailTb(String CarState) {
		// Car state events use dateType "2" and carry the state text in dateLotNumber; their other
		// fields go out as "0" when the queue is read.
		ContentValues values = new ContentValues();
		values.put("dateCarId", SysParameter.strEquip_ID);
		values.put("dateLotNumber", CarState);
		values.put("dateType", "2");
		db.insert("tbOrderUpdateFail", "id", values);
	}

	/**
	 * 插入服务器运单信息
	 * 
	 * @param stLotNum
	 * @param strOrderNo
	 * @param strBeginTime
	 * @param strEndTime
	 */
	public void insertServerOrder(String stLotNum, String strOrderNo,
			String strBeginTime, String strEndTime) {
		// Orders from the server carry no node, stored as "-1", and take the current device type.
		// A non-null end time stores it as the sign date with state 2; otherwise the state is 1.
		ContentValues values = new ContentValues();
		values.put("BatchNo", stLotNum);
		values.put("OrderNo", strOrderNo);
		values.put("OrderSendDate", strBeginTime);
		values.put("OrderType", SysParameter.strEquipType);
		values.put("OrderNodeId", "-1");
		if (strEndTime != null) {
			values.put("OrderSignDate", strEndTime);
			values.put("OrderState", "2");
		} else {
			values.put("OrderState", "1");
		}
		db.insert("tbOrderInfo", "id", values);
	}

	/**
	 * 修改蓝牙名称及地址
	 * 
	 * @param strBluetoothName
	 * @param strBluetoothAddr
	 */
	public void update(String strBluetoothName, String strBluetoothAddr) {
		// Writes the pair to every tdConfig row; SysParameter is not changed here, so the
		// in-memory Bluetooth name and address keep their old values until reloaded or set
		// directly.
		String strSql = "update tdConfig set BluetoothName=?,BluetoothAddr=?";
		db.execSQL(strSql, new Object[] { strBluetoothName, strBluetoothAddr });
	}

	/**
	 * 插入服务器历史数据
	 * 
	 * @param values
	 */
	public void insertServerData(ContentValues values) {
		// The caller supplies column names matching tbTHDataAllInfo, as used in locationDataSave.
		db.insert("tbTHDataAllInfo", "id", values);
	}

	/**
	 * 删除所有信息
	 */
	public void deleteAllInfo() {
		// Clears nine tables; tbTravelLog and tbUnLoadingData are kept, and the static fields in
		// SysParameter still hold the values loaded earlier.
		db.delete("tbEquipTrackOldInfo", null, null);
		db.delete("tbNodeInfo", null, null);
		db.delete("tdConfig", null, null);
		db.delete("tbTHDataAllInfo", null, null);
		db.delete("tbTHFailData", null, null);
		db.delete("tbTHPrintData", null, null);
		db.delete("tbTHDataAllPrintInfo", null, null);
		db.delete("tbOrderInfo", null, null);
		db.delete("tbOrderUpdateFail", null, null);
	}

	/**
	 * 插入车辆信息
	 * 
	 * @param strEquipNo
	 * @param strBluetoothName
	 * @param strBluetoothAddr
	 */
	public void insertEquipNo(String strEquipNo, String strBluetoothName,
			String strBluetoothAddr) {
		// Writes a tdConfig row with only these three columns; initSysParameter reads only the
		// first row, and the columns left out load as null.
		ContentValues values = new ContentValues();
		values.put("Equip_No", strEquipNo);
		values.put("BluetoothName", strBluetoothName);
		values.put("BluetoothAddr", strBluetoothAddr);
		db.insert("tdConfig", "id", values);
	}

	/**
	 * 保存从服务端的历史数据
	 * 
	 * @param strSql
	 */
	public void saveServerData(String strSql) {
		// Runs the given statement unchanged; execSQL takes one statement that returns no rows.
		db.execSQL(strSql);
	}

	/**
	 * 更新设备类型
	 * 
	 * @param strEquipType
	 */
	public boolean updateEquipType(String strEquipType) {
		// Reports failure as false instead of throwing; SysParameter.strEquipType is not changed
		// here.
		String strSql = "";
		try {
			strSql = "update tdConfig set mEquipType=?";
			db.execSQL(strSql, new Object[] { strEquipType });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 删除传感器节点和订单信息
	 * 
	 * @return
	 */
	public boolean DeleteAllNodeAndOrder() {
		// Clears nodes and orders in two separate statements and returns true whenever neither
		// throws.
		db.execSQL("delete from tbNodeInfo ");
		db.execSQL("delete from tbOrderInfo ");
		return true;
	}

	/**
	 * 获取节点集合
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getNodeInfo() {
		// One map per node in Node_Self_No order, with no header row. TH_Threshold is "min~max",
		// such as "0~8", while minT, maxT, minH and maxH keep the raw texts; NodeChoose starts as
		// false.
		Cursor cursor = db.rawQuery(
				"select * from tbNodeInfo order by Node_Self_No", null);
		ArrayList<HashMap<String, Object>> nodes = new ArrayList<HashMap<String, Object>>();
		int IndexNode_No;
		int IndexNode_Name;
		int IndexSelfNo;
		int IndexNode_MaxTem;
		int IndexNode_MinTem;
		int IndexNode_MaxHem;
		int IndexNode_MinHem;
		int IndexNode_RealId;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, Object> node = new HashMap<String, Object>();
			IndexNode_No = cursor.getColumnIndex("Node_No");
			IndexNode_Name = cursor.getColumnIndex("Node_Name");
			IndexSelfNo = cursor.getColumnIndex("Node_Self_No");
			node.put("Node_No", cursor.getString(IndexNode_No));
			node.put("Node_Name", cursor.getString(IndexNode_Name));
			node.put("Node_Self_No", cursor.getString(IndexSelfNo));

			IndexNode_MaxTem = cursor.getColumnIndex("Node_MaxTem");
			IndexNode_MinTem = cursor.getColumnIndex("Node_MinTem");
			node.put(
					"TH_Threshold",
					cursor.getString(IndexNode_MinTem) + "~"
							+ cursor.getString(IndexNode_MaxTem));
			node.put("minT", cursor.getString(IndexNode_MinTem));
			node.put("maxT", cursor.getString(IndexNode_MaxTem));

			IndexNode_MaxHem = cursor.getColumnIndex("Node_MaxHem");
			IndexNode_MinHem = cursor.getColumnIndex("Node_MinHem");
			node.put("minH", cursor.getString(IndexNode_MinHem));
			node.put("maxH", cursor.getString(IndexNode_MaxHem));

			IndexNode_RealId = cursor.getColumnIndex("Node_RealId");
			node.put("Node_RealId", cursor.getString(IndexNode_RealId));

			node.put("NodeChoose", false);
			nodes.add(node);
			cursor.moveToNext();
		}
		return nodes;
	}

	/**
	 * 手动添加传感器
	 * 
	 * @param strNodeNo
	 * @param strEquip_ID
	 */
	public void addNodeInfo(String strNodeNo, String strEquip_ID) {
		// A manual node uses Node_No as its custom number and name, with limits 0 to 8 for
		// temperature and 0 to 100 for humidity. Node_RealId is left unset, so updataCMD skips it
		// and getSynchNodeData picks it up.
		ContentValues values = new ContentValues();
		values.put("Node_No", strNodeNo);
		values.put("Equip_ID", strEquip_ID);
		values.put("Node_Self_No", strNodeNo);
		values.put("Node_Name", strNodeNo);
		values.put("Node_MaxTem", 8);
		values.put("Node_MinTem", 0);
		values.put("Node_MaxHem", 100);
		values.put("Node_MinHem", 0);
		values.put("Node_IsValidate", "true");
		db.insert("tbNodeInfo", "id", values);
	}

	/**
	 * 判断节点编号是否存在
	 * 
	 * @param nodeno
	 * @return
	 */
	public boolean existNodeNo(String nodeno) {
		// Reports whether any node has this Node_No.
		Cursor cursor = db.query("tbNodeInfo", null, "Node_No=?",
				new String[] { String.valueOf(nodeno) },
				null, null, null);
		return cursor.moveToFirst();
	}

	/**
	 * 删除传感器
	 * 
	 * @param nodeno
	 */
	public void deleteNodeInfo(String nodeno) {
		// nodeno is an IN list, so one call can delete several nodes; orders linked to them in
		// tbOrderInfo are left in place.
		String strSql = "delete from tbNodeInfo where Node_No in (" + nodeno + ")";
		db.execSQL(strSql);
	}

	/**
	 * 修改阈值
	 * 
	 * @param strNodeNos
	 *            where条件
	 * @param values
	 *            传入多个阈值值
	 * @return
	 */
	public boolean updateNodethreshold(String strNodeNos, String values) {
		// values must hold four comma-separated numbers in the order minimum temperature, maximum
		// temperature, minimum humidity, maximum humidity, such as "0,8,20,90"; fewer than four
		// throw ArrayIndexOutOfBoundsException inside the try and give false.
		String[] arge = values.split(",");
		try {
			String strSql = "update tbNodeInfo set Node_MinTem=?,Node_MaxTem=?,Node_MinHem=?,Node_MaxHem=?"
					+ " where Node_No in (" + strNodeNos + ")";
			db.execSQL(strSql, new Object[] { arge[0], arge[1], arge[2],
					arge[3] });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 修改节点自定义编号和名称
	 * 
	 * @param strNodeNos
	 *            where条件
	 * @param values
	 *            传入自定义编号和名称
	 * @return
	 */
	public boolean updateNodeName(String strNodeNos, String values) {
		// values holds the custom number then the name, such as "3,Room"; since it is split on
		// commas, any text after a second comma is dropped, and every listed node gets the same
		// pair.
		String[] arge = values.split(",");
		try {
			String strSql = "update tbNodeInfo set Node_Self_No=?,Node_Name=?"
					+ " where Node_No in (" + strNodeNos + ")";
			db.execSQL(strSql, new Object[] { arge[0], arge[1] });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 和服务端同步多余节点
	 * 
	 * @return
	 */
	public String getSynchNodeData() {
		String strDatas = "";
		String strData = "";
		WebService webService = new WebService();
		// Builds one payload fragment per node that has no Node_RealId yet and joins them; the
		// result is an empty string when every node already has an id.
		Cursor cursor = db.rawQuery("select * from tbNodeInfo", null);
		int Index;
		String strNode_No, strNode_Self_No, strEquip_ID, strNode_Name, strNode_MaxTem, strNode_MinTem, strNode_MaxHem, strNode_MinHem;
		String strNode_RealId;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("Node_RealId");
			strNode_RealId = cursor.getString(Index);
			// 只同步尚未分配服务端ID的节点
			if (strNode_RealId != null && !"".equals(strNode_RealId)) {
				cursor.moveToNext();
				continue;
			}

			Index = cursor.getColumnIndex("Node_No");
			strNode_No = cursor.getString(Index);

			Index = cursor.getColumnIndex("Node_Self_No");
			strNode_Self_No = cursor.getString(Index);

			Index = cursor.getColumnIndex("Equip_ID");
			strEquip_ID = cursor.getString(Index);

			Index = cursor.getColumnIndex("Node_Name");
			strNode_Name = cursor.getString(Index);

			Index = cursor.getColumnIndex("Node_MaxTem");
			strNode_MaxTem = cursor.getString(Index);

			Index = cursor.getColumnIndex("Node_MinTem");
			strNode_MinTem = cursor.getString(Index);

			Index = cursor.getColumnIndex("Node_MaxHem");
			strNode_MaxHem = cursor.getString(Index);

			Index = cursor.getColumnIndex("Node_MinHem");
			strNode_MinHem = cursor.getString(Index);

			strData = webService.GetSychNodeData(strNode_No, strNode_Self_No,
					strEquip_ID, strNode_Name, strNode_MaxTem, strNode_MinTem,
					strNode_MaxHem, strNode_MinHem);
			strDatas += strData;
			cursor.moveToNext();
		}
		return strDatas;
	}

	/**
	 * 更新蜂鸣器状态
	 * 
	 * @param strBuzzerStatus
	 * @return
	 */
	public boolean updateBuzzerStatus(String strBuzzerStatus) {
		// Writes to every tdConfig row and reports failure as false; initSysParameter calls it to
		// store a default.
		String strSql = "";
		try {
			strSql = "update tdConfig set BuzzerStatus=?";
			db.execSQL(strSql, new Object[] { strBuzzerStatus });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新报警声音状态
	 * @param strAlarmSound
	 * @return
	 */
	public boolean updateAlarmSound(String strAlarmSound){
		String strSql = "";
		try {
			strSql = "update tdConfig set AlarmSound=?";
			db.execSQL(strSql, new Object[] { strAlarmSound });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 添加运行日志
	 * 
	 * @param LogTitle
	 * @param LogContent
	 * @param LogType
	 * @param LogDate
	 * @param LogIsShow
	 */
	public void addTravelLog(String LogTitle, String LogContent,
			String LogType, String LogDate, String LogIsShow) {
		// The LogDate argument is stored in the LogTime column; getTravelLog returns only rows
		// whose LogIsShow is "1".
		ContentValues values = new ContentValues();
		values.put("LogTitle", LogTitle);
		values.put("LogContent", LogContent);
		values.put("LogType", LogType);
		values.put("LogTime", LogDate);
		values.put("LogIsShow", LogIsShow);
		db.insert("tbTravelLog", "id", values);
	}

	/**
	 * 获取所有运行信息
	 * 
	 * @return
	 */
	public ArrayList<TimeLineModel> getTravelLog() {
		ArrayList<TimeLineModel> dataList = new ArrayList<TimeLineModel>();
		// Newest entries come first by _id; only the first entry of the result gets the pressed
		// icon and the rest get the normal one.
		String sql = "select * from tbTravelLog where LogIsShow='1' order by _id DESC";
		Cursor cursor = db.rawQuery(sql, null);
		int Index;
		int count = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TimeLineModel model = new TimeLineModel();
			if (count == 0)
				model.setImageview(R.drawable.ico_timeline_pressed);
			else
				model.setImageview(R.drawable.ico_timeline_normal);
			count++;
			Index = cursor.getColumnIndex("LogContent");
			model.setTextContent(cursor.getString(Index));
			Index = cursor.getColumnIndex("LogTime");
			model.setTextTime(cursor.getString(Index));
			dataList.add(model);
			cursor.moveToNext();
		}
		return dataList;
	}

	/**
	 * 计算最高温
	 * 
	 * @return
	 */
	public String getMaxTem() {
		String tem = null;
		// Considers only readings whose Date is later than SysParameter.strSendDate, compared as
		// text; with no such readings the aggregate is null and null is returned.
		String sql = "select Max(Tem) as Tem from tbTHDataAllInfo where Date> ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(SysParameter.strSendDate) });
		cursor.moveToFirst();
		int Index;
		if (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("Tem");
			tem = cursor.getString(Index);
			// A result ending in "0" loses its last two characters, so "12.0" becomes "12".
			if (tem != null && tem.substring(tem.length() - 1).equalsIgnoreCase("0")) {
				tem = tem.substring(0, tem.length() - 2);
			}
		}
		return tem;
	}

	/**
	 * 计算最低温
	 * 
	 * @return
	 */
	public String getMinTem() {
		String tem = null;
		// Mirrors getMaxTem with Min over the same readings and the same trimming.
		String sql = "select Min(Tem) as Tem from tbTHDataAllInfo where Date> ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(SysParameter.strSendDate) });
		cursor.moveToFirst();
		int Index;
		if (!cursor.isAfterLast()) {
			Index = cursor.getColumnIndex("Tem");
			tem = cursor.getString(Index);
			if (tem != null && tem.substring(tem.length() - 1).equalsIgnoreCase("0")) {
				tem = tem.substring(0, tem.length() - 2);
			}
		}
		return tem;
	}

	/**
	 * 计算平均温
	 * 
	 * @return
	 */
	public double getAvgTem() {
		// Any failure, including a null average when no reading is newer than strSendDate, returns
		// 0; a value such as "5.0" is trimmed to "5" before parsing.
		try {
			String sql = "select Avg(Tem) as Tem from tbTHDataAllInfo where Date> ?";
			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(SysParameter.strSendDate) });
			cursor.moveToFirst();
			int Index;
			if (!cursor.isAfterLast()) {
				Index = cursor.getColumnIndex("Tem");
				String strTem = cursor.getString(Index);
				if (strTem.substring(strTem.length() - 1).equalsIgnoreCase("0")) {
					strTem = strTem.substring(0, strTem.length() - 2);
				}
				return strTem != null ? Double.parseDouble(strTem) : 0;
			} else
				return 0;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 删除卸货数据表未传输的数据
	 */
	public void deleteUnLoadingData(){
		// Empties the pending unloading table; a later getUnLoadingData then sets
		// BluetoothLeService.NotUnloadingTHDatas to null.
		db.execSQL("delete from tbUnLoadingData");
	}

	/**
	 * 添加正在卸货传输未完成的数据
	 * @param strNodeNo
	 * @param strTem
	 * @param strHem
	 * @param strVdd
	 * @param strRssi
	 * @param strTime
	 * @param strState
	 * @param strDoorState
	 */
	public void addUnLoadingData(String strNodeNo,String strTem,String strHem,
			String strVdd,String strRssi,String strTime,String strState,String strDoorState){
		// Stores one pending unloading reading under lower-case column names, which
		// getUnLoadingData reads back as the map keys.
		ContentValues values = new ContentValues();
		values.put("no", strNodeNo);
		values.put("tem", strTem);
		values.put("hem", strHem);
		values.put("vdd", strVdd);
		values.put("rssi", strRssi);
		values.put("time", strTime);
		values.put("state", strState);
		values.put("doorstate",strDoorState);
		db.insert("tbUnLoadingData", "id", values);
	}
	
	/**
	 * 更新卸货没有传输完成的数据中的时间
	 * @param strNodeNo
	 * @param strTime
	 */
	public void updateUnLoadingDatetime(String strNodeNo,String strTime){
		// Updates the time of every pending row for this node number, not just the latest one.
		String sql = "update tbUnLoadingData set time=? where no=?";
		db.execSQL(sql, new Object[] { strTime, strNodeNo });
	}
	
	/**
	 * 获取未传输的卸货温湿度值
	 */
	public void getUnLoadingData(){
		// Replaces the static list on BluetoothLeService with the table's rows, each a map keyed
		// by the column names.
		BluetoothLeService.NotUnloadingTHDatas = new ArrayList<HashMap<String,String>>();
		String sql = "select * from tbUnLoadingData";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int Index;
		while(!cursor.isAfterLast()){
			HashMap<String,String> hs = new HashMap<String, String>();
			Index = cursor.getColumnIndex("no");
			hs.put("no", cursor.getString(Index));
			Index = cursor.getColumnIndex("tem");
			hs.put("tem", cursor.getString(Index));
			Index = cursor.getColumnIndex("hem");
			hs.put("hem", cursor.getString(Index));
			Index = cursor.getColumnIndex("vdd");
			hs.put("vdd", cursor.getString(Index));
			Index = cursor.getColumnIndex("rssi");
			hs.put("rssi", cursor.getString(Index));
			Index = cursor.getColumnIndex("time");
			hs.put("time", cursor.getString(Index));
			Index = cursor.getColumnIndex("state");
			hs.put("state", cursor.getString(Index));
			Index = cursor.getColumnIndex("doorstate");
			hs.put("doorstate", cursor.getString(Index));
			BluetoothLeService.NotUnloadingTHDatas.add(hs);
			cursor.moveToNext();
		}
		// An empty table leaves null rather than an empty list, so readers of the field test for
		// null.
		if(BluetoothLeService.NotUnloadingTHDatas.size() <= 0)
			BluetoothLeService.NotUnloadingTHDatas = null;
	}
	
	/**
	 * 更新车辆信息
	 * @param strCarName
	 * @param strEquipUploadInterval
	 */
	public void updateEquipChanged(String strCarName,String strEquipUploadInterval){
		// Writes the name and interval to tdConfig only; the matching SysParameter fields change
		// on the next initSysParameter.
		String sql = "update tdConfig set Equip_Name=?,Equip_UploadInterval=?";
		db.execSQL(sql, new Object[] { strCarName, strEquipUploadInterval });
	}
	
	/**
	 * 更新传感器信息
	 * @param strNodeNo
	 * @param strNodeName
	 * @param strNodeOrderId
	 * @param strNodeMaxTem
	 * @param strNodeMinTem
	 * @param strNodeMaxHem
	 * @param strNodeMinHem
	 */
	public void updateNodeChanged(String strNodeNo,String strNodeName,String strNodeOrderId,
			String strNodeMaxTem,String strNodeMinTem,String strNodeMaxHem,String strNodeMinHem){
		// strNodeOrderId is written to Node_Self_No, the column that orders the node lists, and
		// the row is chosen by Node_No; SysParameter.listNodeInfo is not rebuilt here.
		String sql = "update tbNodeInfo set Node_Name=?,Node_Self_No=?,Node_MaxTem=?,Node_MinTem=?," + 
	"Node_MaxHem=?,Node_MinHem=? where Node_No =?";
		db.execSQL(sql, new Object[] { strNodeName, strNodeOrderId,
				strNodeMaxTem, strNodeMinTem, strNodeMaxHem, strNodeMinHem,
				strNodeNo });
	}
	
}
