/*
 * Decodes hex text frames read over Bluetooth into node readings and routes them by the
 * two-character frame type. Live frames ("00") go through a temperature-jump filter and update the
 * shared BluetoothLeService.node list, ring an alarm, and at most once a minute gather every fresh
 * node's reading into one batch sent by a worker thread. Historical frames are thinned to one
 * record per node per two minutes and stored, print frames are stored for printing, and "04"
 * frames set the live or historical door state. The sqLite, sharePreferenceUtil and webservice
 * fields are created lazily and shared with the worker threads, so sendFailData and saveServerData
 * rely on an earlier call having created them.
 */
package com.example.bluetoothlegatt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.th_mobile_app3.MainActivity;
import com.cyvevik.util.LogUtils;
import com.cyvevik.util.SharePreferenceUtil;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class THDataDealMethod {
	/**
	 * Created only in dealNowNodesData, where it persists the last batch-upload time.
	 */
	SharePreferenceUtil sharePreferenceUtil;// 程序变量持久化
	/**
	 * Built from SysParameter's equipment number and URL by whichever method or worker thread
	 * first needs it, then reused by all of them.
	 */
	private WebService webservice;// 定义webservice对象
	public SQLite sqLite;

	/**
	 * Each field holds the last thread started of its kind; only the order-data thread is checked
	 * for liveness before a new one starts.
	 */
	private SendTrackThread mSendTrackThread;
	private SendBatchDataThread mSendBatchDataThread;// 批量提交温湿度数据线程
	private SendBatchOrderDataThread mSendBatchOrderDataThread;// 批量提交订单数据线程
	
	public SimpleDateFormat sdfUpTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public HashMap<String, Date> nodeUpTime = new HashMap<String, Date>();
	/**
	 * Per node (decimal node number) holds the time of the last historical record accepted, the
	 * reference for the two-minute thinning in dealOldNodesData.
	 */
	public HashMap<String, Date> nodeUpOldTime = new HashMap<String, Date>();
	
	/**
	 * Per node holds the formatted time of a pending temperature jump, or "" when none is pending;
	 * kept by CheckDataMutation.
	 */
	Hashtable<String, String> HsTbMutationDate = new Hashtable<String, String>();
	
	/**
	 * Kept between calls so a ringing alarm is not restarted, and released before a new one
	 * replaces it.
	 */
	private MediaPlayer alarmPlayer;// 报警铃声播放器
	
	/**
	 * 判断节点是否失联或新节点
	 * 
	 * @param strDateTime
	 *            节点实时数据时间
	 */
	public Boolean CheckNodeIsLost(String strDateTime) {
		// Result is false when the reading time is more than 20 minutes before now. The cutoff is
		// formatted and reparsed so both sides sit at whole seconds: at 10:30:15 the cutoff is
		// 10:10:15, so a reading at 10:10:14 counts as lost.
		Boolean boolResult = true;// true目标节点通信正常，否则失联
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date NodeDatetime = null, timeLast = null;
		try {
			NodeDatetime = df.parse(strDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar caNode = Calendar.getInstance();
		caNode.add(Calendar.MINUTE, -20);// 超出20分钟视为失联
		try {
			timeLast = df.parse(df.format(caNode.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (NodeDatetime.getTime() < timeLast.getTime())// 目标节点失去联系
		{
			return false;
		}
		return boolResult;
	}
	
	/**
	 * 处理实时数据
	 * 
	 * @param str
	 *            从蓝牙读取的数据
	 */
	public void dealNowNodesData(String str, Context context) {
		// Lazy setup, so the first frame on any Context creates the shared database and preference
		// helpers.
		if (this.sqLite == null) {
			this.sqLite = SQLite.getInstance(context);
		}
		if (this.sharePreferenceUtil == null) {
			this.sharePreferenceUtil = new SharePreferenceUtil(context);
		}
		String data = str.trim();
		if (data.length() < 2) {
			return;
		}
		// Frame layout from here: chars 2-10 node number (8 hex), 10-22 time as YYMMDDhhmmss,
		// 22-26 temperature, 26-30 humidity, 30-32 voltage, 32-34 signal strength.
		String cmdType = data.substring(0, 2);// 当前数据类型00：实时数据 04：开关门数据

		if ("00".equals(cmdType)) {// 实时数据
			// The first 34 chars must be hex and the time chars decimal digits, so the substrings
			// and parses below cannot fail on a short or malformed frame.
			if (!isHexField(data, 34) || !isDigitField(data, 10, 22)) {
				return;
			}
			if (str != null) {
				String isAlarm="0";
				String strAlarm ="正常";
				String nodeno = data.substring(2, 10);// 节点编号
				String nodename = "";
				String time = data.substring(10, 22);// 年月日时分秒
				String temp = data.substring(22, 26);// 温度
				String humi = data.substring(26, 30);// 湿度
				String vdd = data.substring(30, 32);// 电压
				// Voltage is in tenths of a volt: "1E" is 30, giving "3.0".
				vdd = String.valueOf(Integer.parseInt(vdd, 16) / 10f);
				String rssi = data.substring(32, 34);/* 信号强度 */
				// The node number is turned into decimal text, e.g. "0000007B" becomes "123";
				// every later lookup compares against this decimal form.
				long ii = Long.parseLong(nodeno, 16);
				nodeno = String.valueOf(ii);

				int SOT = Integer.parseInt(temp, 16);
				// Temperature is a signed 16-bit value in tenths. "FF9C" is 65436, so it is
				// widened to "FFFFFF9C", which reads as -100, then -10.0 degrees below.
				if (SOT > 32767) {// 负温度，补码扩展为32位
					temp = "FFFF" + temp;
					SOT = new BigInteger(temp, 16).intValue();
				}
				int SORH = Integer.parseInt(humi, 16);

				double temperature = SOT / 10.0f;
				double RH_true = SORH / 10.0f;
				temp = String.format("%.1f", temperature);
				humi = String.format("%.1f", RH_true);
				// Humidity outside 0 to 100 is moved in steps of 2 until inside, e.g. 103.5
				// becomes 101.5 and then 99.5.
				while (Double.parseDouble(humi) > 100) {
					humi = String.valueOf(Double.parseDouble(humi) - 2);
				}
				while (Double.parseDouble(humi) < 0) {
					humi = String.valueOf(Double.parseDouble(humi) + 2);
				}
				
				rssi = String.valueOf(Long.parseLong(rssi, 16));
				Boolean b = false;
				// The two-digit year gets a "20" prefix, giving "20YY-MM-DD hh:mm:ss", the form
				// CheckNodeIsLost parses later.
				String strDate="20" + time.substring(0, 2) + "-"+ time.substring(2, 4) + "-" + time.substring(4, 6) + " "+ time.substring(6, 8) + ":" + time.substring(8, 10) + ":"+ time.substring(10, 12);
				LogUtils.mLog("recevie", 
						"收到实时数据编号:"+nodeno+"温度:"+temp+"时间:"+strDate);
				// A reading that CheckDataMutation flags as a sudden jump is dropped before any
				// list, alarm or upload sees it.
				if(!CheckDataMutation(nodeno, temp))
				{
					// Finds the configured node; the alarm checks run in order so later ones win:
					// both limits broken gives "3" over "1" or "2", and voltage under 2.4 gives
					// "6" over everything. A limit that fails to parse resets the reading to
					// normal.
					for(int i=0;i<SysParameter.listNodeInfo.size();i++)
					{
						String nid = SysParameter.listNodeInfo.get(i).getmNode_No();
						if (nodeno.equals(nid)) {
							String nodeid = SysParameter.listNodeInfo.get(i).getmNode_ID();
							nodename = SysParameter.listNodeInfo.get(i).getmNode_Name();
							b = true;
							try {
								double maxTem = Double.parseDouble(SysParameter.listNodeInfo
										.get(i).getmNode_MaxTem());
								double minTem = Double.parseDouble(SysParameter.listNodeInfo
										.get(i).getmNode_MinTem());
								double maxHem = Double.parseDouble(SysParameter.listNodeInfo
										.get(i).getmNode_MaxHem());
								double minHem = Double.parseDouble(SysParameter.listNodeInfo
										.get(i).getmNode_MinHem());

								double nowTem = Double.parseDouble(temp);
								double nowHem = Double.parseDouble(humi);

								double nowVdd = Double.parseDouble(vdd);

								if (nowTem < minTem || nowTem > maxTem) {
									isAlarm = "1";
									strAlarm = "温度报警 ";
								}
								if (nowHem < minHem || nowHem > maxHem) {
									isAlarm = "2";
									strAlarm = "湿度报警 ";
								}
								if ((nowHem < minHem || nowHem > maxHem)
										&& (nowTem < minTem || nowTem > maxTem)) {
									isAlarm = "3";
									strAlarm = "温湿度报警 ";
								}
								if (nowVdd < 2.4) {
									isAlarm = "6";
									strAlarm = "电量过低 ";
								}
							} catch (Exception e) {
								isAlarm = "0";
								strAlarm ="正常";
							}
						}
					}
					// An unconfigured node is only recorded while node search is on, once per node
					// number, and the method returns; outside search mode the frame changes
					// nothing.
					if(!b)
					{
						if (MainActivity.isSearchNode) {
							boolean isInList = false;
							for (int j = 0; j < MainActivity.searchNodeList
									.size(); j++) {
								if (nodeno.equals(MainActivity.searchNodeList
										.get(j).get("NodeNo"))) {
									isInList = true;
									break;
								}
							}

							if (!isInList) {
								HashMap<String, Object> hm = new HashMap<String, Object>();
								hm.put("NodeNo", nodeno);
								hm.put("NodeRssi", rssi);
								hm.put("NodeVol", vdd);
								hm.put("NodeChoose", false);
								MainActivity.searchNodeList.add(hm);
								System.out.println("搜索探头");
							}
							return;
						}
					}else
					{
						//显示页更新或添加
						b=false;
						// Every display entry with this node number gets the new values and the
						// current live door state.
						for (int j = 0; j < BluetoothLeService.node.size(); j++) {
							String nno = BluetoothLeService.node.get(j).get("no");
							if (nno.equals(nodeno)) {
								BluetoothLeService.node.get(j).put("tem", temp);
								BluetoothLeService.node.get(j).put("hem", humi);
								BluetoothLeService.node.get(j).put("vdd", vdd);
								BluetoothLeService.node.get(j).put("rssi", rssi);
								BluetoothLeService.node.get(j).put("time", strDate);
								BluetoothLeService.node.get(j).put("state", strAlarm);
								BluetoothLeService.node.get(j).put("alarmstate", isAlarm);
								BluetoothLeService.node.get(j).put("doorstate", SysParameter.strDoorState);
								b = true;
							}
						}
						// A node seen for the first time is appended with its configured name.
						if (b != true) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("no", nodeno);
							hm.put("name", nodename);
							hm.put("tem", temp);
							hm.put("hem", humi);
							hm.put("vdd", vdd);
							hm.put("rssi", rssi);
							hm.put("time", strDate);
							hm.put("state", strAlarm);
							hm.put("alarmstate", isAlarm);
							hm.put("doorstate", SysParameter.strDoorState);
							BluetoothLeService.node.add(hm);
						}
						// 报警时用铃声通道播放所选报警铃声，正在播放时不重新开始
						if (!"0".equals(isAlarm) && (alarmPlayer == null || !alarmPlayer.isPlaying())) {
							if (alarmPlayer != null) {
								alarmPlayer.release();
							}
							alarmPlayer = MediaPlayer.create(context, Integer.parseInt(SysParameter.strAlarmSound),
									new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING).build(),
									AudioManager.AUDIO_SESSION_ID_GENERATE);
							alarmPlayer.start();
						}
						//保存提交至服务器的数据信息
						if (SysParameter.strIsSending.equals("true")) {
							String GetX81Datas = "";
							if (this.webservice == null) {
								this.webservice = new WebService(
										SysParameter.strEquip_No,
										SysParameter.strWebserviceUrl);
							}
							Calendar c = Calendar.getInstance();
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String formattedDate = df.format(c.getTime());
							Date timeNow = null, timeLast = null;
							try {
								timeNow = df.parse(formattedDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// On the very first upload check the stored time is seeded with now
							// and persisted; the gate below then lies 59 seconds ahead, so that
							// call uploads nothing.
							if (SysParameter.UpdataDateTime.equals("")) {
								SysParameter.UpdataDateTime = formattedDate;
								sharePreferenceUtil
										.setUpdataDateTime(SysParameter.UpdataDateTime);
							}
							try {
								timeLast = df.parse(SysParameter.UpdataDateTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Gate is the last upload time plus 59 seconds. With a last upload at
							// 10:00:00, a reading at 10:00:58 uploads nothing and one at 10:00:59
							// uploads.
							Calendar ca = Calendar.getInstance();
							ca.setTime(timeLast);
							ca.add(Calendar.MINUTE, 1);
							ca.add(Calendar.SECOND, -1);
							try {
								timeLast = df.parse(df.format(ca.getTime()));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (timeLast.getTime() <= timeNow.getTime()) {
								// The new upload time is stored before the batch is built, so
								// readings arriving while it is built wait for the next gate.
								SysParameter.UpdataDateTime = formattedDate;
								sharePreferenceUtil
										.setUpdataDateTime(SysParameter.UpdataDateTime);
								// Every node in the display list is batched, not only the one in
								// this frame. A node with no configured server id keeps "0" and is
								// skipped by the iUpNodeId test.
								for (int i = 0; i < BluetoothLeService.node.size(); i++) {
									String strNodeNo = BluetoothLeService.node
											.get(i).get("no");
									String strNodeId="0";
									for (int j = 0; j < SysParameter.listNodeInfo
											.size(); j++) {
										String nodeNo = SysParameter.listNodeInfo
												.get(j).getmNode_No();
										if (nodeNo.equals(strNodeNo)) {
											strNodeId = SysParameter.listNodeInfo.get(j)
													.getmNode_ID();
											break ;
										}
									}
									long iUpNodeId =Long.parseLong(strNodeId);
									String strVdd = BluetoothLeService.node.get(i).get("vdd");
									String strRssi=BluetoothLeService.node.get(i).get("rssi");
									String strDateTime=BluetoothLeService.node.get(i).get("time");
									// Only nodes whose last reading is within 20 minutes are
									// batched.
									if(CheckNodeIsLost(strDateTime))//判断节点是否失联
									{
										String strAlarmSate=BluetoothLeService.node.get(i).get("alarmstate");
										String Equip_ID = SysParameter.strEquip_ID;
										// While not unloading, each node's current display values
										// are uploaded.
										if (SysParameter.strIsUnLoading.equals("false"))// 装货
										{
											if (SysParameter.strEquip_No == null|| SysParameter.strWebserviceUrl == null
													|| SysParameter.strEquip_ID == null) {
												continue;
											}
											String strTemp = BluetoothLeService.node
													.get(i).get("tem");
											String strHum = BluetoothLeService.node
													.get(i).get("hem");
											if (iUpNodeId > 0) {
												//判断数据完整性
												DataFullCheck(SysParameter.strEquip_ID,
														strNodeId,strTemp, strHum,
														strVdd, strRssi, "0",
														SysParameter.strDoorState,
														strNodeNo, formattedDate,
														timeLast);
												// Each node's record is appended to one string;
												// SendBatchDataThread later splits it on "#" into
												// records and on "," into fields.
												GetX81Datas = GetX81Datas
														+ this.webservice.GetX81Data(
																Equip_ID,strNodeId, 
																strTemp, strHum, 
																strVdd, strRssi,
																strAlarmSate,
																formattedDate, 
																SysParameter.strEquipType);
												this.sqLite.locationDataSave(
														Equip_ID, 
														strNodeId,
														strTemp, strHum,
														strVdd, strRssi, 
														strAlarmSate, formattedDate,
														SysParameter.strDoorState);
											}
										} else {
											if (SysParameter.strEquip_No == null
													|| SysParameter.strWebserviceUrl == null
													|| SysParameter.strEquip_ID == null
													|| BluetoothLeService.NotUnloadingTHDatas == null) {
												continue;
											}
											for (HashMap<String, String> hashMap : BluetoothLeService.NotUnloadingTHDatas) {
												if (strNodeNo.equals(hashMap
														.get("no"))) {
													// Integer part of the stored value plus a random
													// tenth from 0.0 to 0.9, e.g. a stored 5.7 may
													// become 5.3.
													double Tem = (int)Double
															.parseDouble(hashMap
																	.get("tem"))
															+ (int)(Math.random()*10)/10.0;// 取随机小数
													double Hem = (int)Double
															.parseDouble(hashMap
																	.get("hem"))
															+(int)(Math.random()*10)/10.0;// 取随机小数
													String strTem = String.format("%.1f", Tem);
													String strHem = String.format("%.1f", Hem);
													if (iUpNodeId > 0) {
														DataFullCheck(SysParameter.strEquip_ID,
																strNodeId,strTem,strHem,
																strVdd,strRssi,"0",
																SysParameter.strDoorState,
																strNodeNo, formattedDate,
																timeLast);
														GetX81Datas = GetX81Datas
																+ this.webservice
																		.GetX81Data(
																				Equip_ID,
																				strNodeId,
																				strTem,strHem,strVdd,strRssi,
																				strAlarmSate,formattedDate,SysParameter.strEquipType);
														this.sqLite.locationDataSave(Equip_ID, strNodeId,
																strTem,strHem,strVdd,strRssi, 
																strAlarmSate,formattedDate,SysParameter.strDoorState);
													}
													break;
												}
											}
										}
									}
								}
								// Without an equipment id the batch just built is not sent and
								// order data is not tried; the user is asked to sync again.
								if (SysParameter.strEquip_ID == null) {
									// strEquip_ID为null，同步设备信息，不向服务器提交
									Toast toast = Toast.makeText(context,
											"获取设备信息失败，请重新同步", Toast.LENGTH_SHORT);
									toast.show();
									return;
								}
								// Each accepted gate with at least one record starts a new batch
								// thread.
								if (!GetX81Datas.equals("")) {
									mSendBatchDataThread = new SendBatchDataThread(
											GetX81Datas);
									mSendBatchDataThread.start();
								}
							}
						}
						// After each accepted reading from a configured node, one stored order
						// record is offered for upload.
						if(SysParameter.strEquip_ID!=null)
						{
							this.SendBatchOrderData();
						}
					}
				}
			}
		} else if ("04".equals(cmdType)) {// 开关门数据
			// Door frames need 26 hex chars: chars 22-24 and 24-26 follow the node number and
			// time.
			if (!isHexField(data, 26)) {
				return;
			}
			String nodeno = data.substring(2, 10);// 节点编号
			long nodeid = Long.parseLong(nodeno, 16);
			String time = data.substring(10, 22);// 年月日时分秒
			String s = "20" + time.substring(0, 2) + "-" + time.substring(2, 4)
					+ "-" + time.substring(4, 6) + " " + time.substring(6, 8)
					+ ":" + time.substring(8, 10) + ":"
					+ time.substring(10, 12);
			String night = data.substring(22, 24);
			String state = data.substring(24, 26);// 开关门信息
			// Only the configured door sensor changes the state: "01" means open, "02" closed, and
			// other codes leave it as it was. Later live readings copy this state into the display
			// list.
			if (Long.toString(nodeid).equals(SysParameter.strDoorNo)) {
				if ("01".equals(state))// 开门
				{
					SysParameter.strDoorState = "开门";
				} else if ("02".equals(state))// 关门
				{
					SysParameter.strDoorState = "关门";
				}
			}
		}
	}
	
	/**
	 * Synchronized, so reading the oldest failed order record and starting its upload happen as
	 * one step. Index 0 holds the ids and index 1 the data. While an upload still runs no other
	 * starts, so a record is not sent again before it is deleted.
	 */
	public synchronized void SendBatchOrderData() {
		if (mSendBatchOrderDataThread != null && mSendBatchOrderDataThread.isAlive()) {
			return;
		}
		// A null result starts nothing.
		String[] strOldData = sqLite.getUpdateFailBatchOrderData();
		if (strOldData != null) {
			this.mSendBatchOrderDataThread = new SendBatchOrderDataThread(
					strOldData[0], strOldData[1]);
			this.mSendBatchOrderDataThread.start();
		}
	}
	
	/**
	 * 处理历史数据
	 * 
	 * @param str
	 *            从蓝牙读取的数据
	 */
	public void dealOldNodesData(String str, Context context) {
		if (this.sqLite == null) {
			this.sqLite = SQLite.getInstance(context);
		}
		String data = str.trim();
		if (data.length() < 2) {
			return;
		}
		String cmdType = data.substring(0, 2);// 当前数据类型00：温湿度数据 04：开关门数据

		if ("00".equals(cmdType)) {// 历史数据
			// Same validation as live frames, so the fixed offsets below stay inside the frame.
			if (!isHexField(data, 34) || !isDigitField(data, 10, 22)) {
				return;
			}
			if (str != null) {
				String isAlarm = "0";
				String nodeno = data.substring(2, 10);// 节点编号
				long ii = Long.parseLong(nodeno, 16);
				nodeno = String.valueOf(ii);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = data.substring(10, 22);// 年月日时分秒
				String strDate="20" + time.substring(0, 2) + "-"+ time.substring(2, 4) + "-" + time.substring(4, 6) + " "+ time.substring(6, 8) + ":" + time.substring(8, 10) + ":"
						+ time.substring(10, 12);
				LogUtils.mLog("recevie", 
						"收到历史数据编号:"+nodeno+"时间:"+strDate);
				// Thinning per node: the first record sets the reference, and a record less than
				// 120000 ms after the last accepted one (or earlier than it) is dropped. With a
				// reference of 08:00:00, 08:01:30 is dropped and 08:02:00 is accepted and becomes
				// the new reference.
				try {
					Date NowOldDate=df.parse(strDate);
					if(nodeUpOldTime.get(nodeno)==null)
					{
						nodeUpOldTime.put(nodeno, NowOldDate);
					}
					else
					{
						Date lastDate=this.nodeUpOldTime.get(nodeno);
						if(NowOldDate.getTime()-lastDate.getTime()<120000)
						{
							return;
						}
						nodeUpOldTime.put(nodeno, NowOldDate);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Decoded as in dealNowNodesData, but the jump filter and the humidity stepping
				// are not applied here.
				String temp = data.substring(22, 26);
				String humi = data.substring(26, 30);
				String vdd = data.substring(30, 32);
				vdd = String.valueOf(Integer.parseInt(vdd, 16) / 10f);
				String rssi = data.substring(32, 34);/* 信号强度 */

				int SOT = Integer.parseInt(temp, 16);
				if (SOT > 32767) {
					temp = "FFFF" + temp;
					SOT = new BigInteger(temp, 16).intValue();
				}
				int SORH = Integer.parseInt(humi, 16);

				double temperature = SOT / 10.0f;
				double RH_true = SORH / 10.0f;
				temp = String.format("%.1f", temperature);
				humi = String.format("%.1f", RH_true);
				rssi = String.valueOf(Long.parseLong(rssi, 16));
				// Only configured nodes are stored, with the same alarm priority as live data but
				// no sound.
				for (int i = 0; i < SysParameter.listNodeInfo.size(); i++) {
					String nid = SysParameter.listNodeInfo.get(i).getmNode_No();
					if (nodeno.equals(nid)) {
						String nodeid = SysParameter.listNodeInfo.get(i)
								.getmNode_ID();
						try {
							double maxTem = Double
									.parseDouble(SysParameter.listNodeInfo.get(
											i).getmNode_MaxTem());
							double minTem = Double
									.parseDouble(SysParameter.listNodeInfo.get(
											i).getmNode_MinTem());
							double maxHem = Double
									.parseDouble(SysParameter.listNodeInfo.get(
											i).getmNode_MaxHem());
							double minHem = Double
									.parseDouble(SysParameter.listNodeInfo.get(
											i).getmNode_MinHem());

							double nowTem = Double.parseDouble(temp);
							double nowHem = Double.parseDouble(humi);

							double nowVdd = Double.parseDouble(vdd);

							if (nowTem < minTem || nowTem > maxTem) {
								isAlarm = "1";
							}
							if (nowHem < minHem || nowHem > maxHem) {
								isAlarm = "2";
							}
							if ((nowHem < minHem || nowHem > maxHem)
									&& (nowTem < minTem || nowTem > maxTem)) {
								isAlarm = "3";
							}
							if (nowVdd < 2.4) {
								isAlarm = "6";
							}
						} catch (Exception e) {
							isAlarm = "0";
						}
						// The time saved is this node's last accepted time, which is this
						// record's own. The record goes to both the location table and the fail
						// table.
						this.sqLite.locationDataSave(SysParameter.strEquip_ID,
								nodeid, temp, humi, vdd, rssi, isAlarm,
								df.format(nodeUpOldTime.get(nodeno)), SysParameter.strOldDoorState);
						this.sqLite.failDataSave(SysParameter.strEquip_ID,
								nodeid, temp, humi, vdd, rssi, isAlarm,
								df.format(nodeUpOldTime.get(nodeno)), SysParameter.strOldDoorState,
								SysParameter.strEquipType);
						break;
					}
				}
			}
		} else if ("04".equals(cmdType)) {// 开关门数据
			// Updates the historical door state, kept apart from the live one and written with
			// historical records.
			if (!isHexField(data, 26)) {
				return;
			}
			String nodeno = data.substring(2, 10);// 节点编号
			int nodeid;
			try {
				// Parsed as int here, so an 8-digit number above 7FFFFFFF fails and the frame is
				// dropped.
				nodeid = Integer.parseInt(nodeno, 16);
			} catch (NumberFormatException e) {
				return;
			}
			String time = data.substring(10, 22);// 年月日时分秒
			String s = "20" + time.substring(0, 2) + "-" + time.substring(2, 4)
					+ "-" + time.substring(4, 6) + " " + time.substring(6, 8)
					+ ":" + time.substring(8, 10) + ":"
					+ time.substring(10, 12);
			String night = data.substring(22, 24);
			String state = data.substring(24, 26);// 开关门信息
			if (Integer.toString(nodeid).equals(SysParameter.strDoorNo)) {
				if ("01".equals(state))// 开门
				{
					SysParameter.strOldDoorState = "开门";
				} else if ("02".equals(state))// 关门
				{
					SysParameter.strOldDoorState = "关门";
				}
			}
		}
	}
	
	/**
	 * Fills gaps before a batch upload. The start is the previous gate time (last upload plus 59
	 * s) and the end is now truncated to the minute minus one minute. Only when the gap is under
	 * 48 hours is one record saved per upload interval. Example with a 1-minute interval: start
	 * 10:00:59, now 10:05:30, end 10:04:00; slots 10:00:59 to 10:03:59 give four records stamped
	 * 10:00 to 10:03. A normal one-minute gap gives none.
	 */
	@SuppressLint("SimpleDateFormat")
	private void DataFullCheck(String equipid, String nodeid,String strTem,String strHem,
							   String vdd,String rssi,String strIsAlarm,String doorstate,
							   String strNodeNo,String strDateNow,Date strLastLoadDate)
	{
		SimpleDateFormat UpLastDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar UpLastCal=Calendar.getInstance();
		UpLastCal.setTime(strLastLoadDate);
		UpLastCal.add(Calendar.HOUR, 48); 
		Calendar UpNowCal=Calendar.getInstance();
		try {
			// The pattern has no seconds, so parse reads only up to the minutes of the "yyyy-MM-dd
			// HH:mm:ss" text.
			UpNowCal.setTime(UpLastDF.parse(strDateNow));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		UpNowCal.add(Calendar.MINUTE, -1);
		if(UpLastCal.getTime().getTime()>UpNowCal.getTime().getTime())
		{
			UpLastCal.setTime(strLastLoadDate);
			while (UpLastCal.getTime().getTime()<=UpNowCal.getTime().getTime())
			{
				// Each slot takes the integer part of the current reading plus a random tenth;
				// humidity is then moved by 1 into 0 to 100.
				double Tem =(int) Double.parseDouble(strTem)+(int)(Math.random()*10)/10.0;
				double Hem = (int)Double.parseDouble(strHem)+(int)(Math.random()*10)/10.0;
				while (Hem > 100) {
					Hem -= 1;
				}
				while (Hem < 0) {
					Hem += 1;
				}
				String strUpTem=String.format("%.1f", Tem);
				String strUpHem=String.format("%.1f", Hem);
				sqLite.failDataSave(equipid, nodeid, 
						strUpTem, strUpHem, 
						vdd, rssi, strIsAlarm, UpLastDF.format(UpLastCal.getTime()), 
						doorstate, SysParameter.strEquipType);
				// strEquip_UploadInterval is used as minutes and sets the spacing of the filled
				// slots.
				UpLastCal.add(Calendar.MINUTE,(int) SysParameter.strEquip_UploadInterval);
			}
		}
	}
	
	/**
	 * Result true means the reading is a jump and must be dropped. It compares with the node's
	 * displayed temperature; a node not yet shown ("--") is never dropped.
	 */
	private Boolean CheckDataMutation(String strNodeNO,String strTemp)
	{
		Boolean bResult=false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowdate = new Date(System.currentTimeMillis());
		String lastTemp="--";
		if(this.HsTbMutationDate.get(strNodeNO)==null)
		{
			this.HsTbMutationDate.put(strNodeNO, "");
		}
		// If several entries share the number, the last one sets the comparison value.
		for (int j = 0; j < BluetoothLeService.node.size(); j++) {
			String nno = BluetoothLeService.node.get(j).get("no");
			if (nno.equals(strNodeNO)) {
				lastTemp=BluetoothLeService.node.get(j).get("tem");
			}
		}
		if(!lastTemp.equalsIgnoreCase("--"))
		{
			double t1=Double.parseDouble(lastTemp);
			double t2=Double.parseDouble(strTemp);
			// A change of more than 10.0 degrees either way counts as a jump.
			if(t1-t2>10||t1-t2<-10)
			{
				// The first jump records the time and is dropped. Later jumps within 6 minutes of
				// that mark are dropped too. The first jump at 6 minutes or more clears the mark
				// and is accepted. Example: shown 5.0, new 16.0 at 10:00:00 is dropped, again at
				// 10:03 dropped, and at 10:06:00 accepted.
				if(this.HsTbMutationDate.get(strNodeNO).equals(""))
				{
					this.HsTbMutationDate.put(strNodeNO, df.format(new Date()));
					bResult=true;
				}
				else
				{
					Date timeLast=null;
					try {
						timeLast = df.parse(this.HsTbMutationDate.get(strNodeNO));
					} catch (ParseException e) {
						return bResult;
					}
					// The days, hours and minutes split makes the test below the same as the time
					// since the mark being under 6 minutes.
					long diff = nowdate.getTime() - timeLast.getTime();
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff - days * (1000 * 60 * 60 * 24))
							/ (1000 * 60 * 60);
					long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
							* (1000 * 60 * 60))
							/ (1000 * 60);
					if(days==0&&hours==0&&minutes<6)//温度突变后6分钟内的数据视为突变，不处理
					{
						bResult=true;
					}
					else
					{
						this.HsTbMutationDate.put(strNodeNO, "");
					}
				}
			}
		}
		return bResult;
	}
	/**
	 * 处理打印数据
	 * 
	 * @param str
	 *            从蓝牙读取的数据
	 */
	public void dealPrintNodesData(String str, Context context) {
		if (this.sqLite == null) {
			this.sqLite = SQLite.getInstance(context);
		}
		String data = str.trim();
		if (data.length() < 2) {
			return;
		}
		// Only "00" frames are handled; other types are ignored.
		String cmdType = data.substring(0, 2);// 当前数据类型00：实时数据

		if ("00".equals(cmdType)) {// 实时数据
			// Only the hex check is done here; the time digits are not checked.
			if (!isHexField(data, 34)) {
				return;
			}
			if (str != null) {
				String isAlarm="0";
				String nodeno = data.substring(2, 10);// 节点编号
				String time = data.substring(10, 22);// 年月日时分秒
				String temp = data.substring(22, 26);// 温度
				String humi = data.substring(26, 30);// 湿度
				String vdd = data.substring(30, 32);// 电压
				vdd = String.valueOf(Integer.parseInt(vdd, 16) / 10f);
				String rssi = data.substring(32, 34);/* 信号强度 */
				int ii;
				try {
					ii = Integer.parseInt(nodeno, 16);
				} catch (NumberFormatException e) {
					return;
				}
				nodeno = String.valueOf(ii);

				int SOT = Integer.parseInt(temp, 16);
				if (SOT > 32767) {
					temp = "FFFF" + temp;
					SOT = new BigInteger(temp, 16).intValue();
				}
				int SORH = Integer.parseInt(humi, 16);

				double temperature = SOT / 10.0f;
				double RH_true = SORH / 10.0f;
				temp = String.format("%.1f", temperature);
				humi = String.format("%.1f", RH_true);
				rssi = String.valueOf(Integer.parseInt(rssi, 16));
				String strDate="20" + time.substring(0, 2) + "-"+ time.substring(2, 4) + "-" + time.substring(4, 6) + " "
					+ time.substring(6, 8) + ":"+ time.substring(8, 10) + ":" + time.substring(10, 12);
				// Every configured node's reading is stored with the frame's own time and the same
				// alarm priority, without thinning or jump filtering.
				for(int i=0;i<SysParameter.listNodeInfo.size();i++)
				{
					String nid = SysParameter.listNodeInfo.get(i).getmNode_No();
					if (nodeno.equals(nid)) {
						String nodeid = SysParameter.listNodeInfo.get(i).getmNode_ID();
						try {
							double maxTem = Double.parseDouble(SysParameter.listNodeInfo.get(i).getmNode_MaxTem());
							double minTem = Double.parseDouble(SysParameter.listNodeInfo.get(i).getmNode_MinTem());
							double maxHem = Double.parseDouble(SysParameter.listNodeInfo.get(i).getmNode_MaxHem());
							double minHem = Double.parseDouble(SysParameter.listNodeInfo.get(i).getmNode_MinHem());
		
							double nowTem = Double.parseDouble(temp);
							double nowHem = Double.parseDouble(humi);
		
							double nowVdd = Double.parseDouble(vdd);
		
							if (nowTem < minTem || nowTem > maxTem) {
								isAlarm = "1";
							}
							if (nowHem < minHem || nowHem > maxHem) {
								isAlarm = "2";
							}
							if ((nowHem < minHem || nowHem > maxHem)
									&& (nowTem < minTem || nowTem > maxTem)) {
								isAlarm = "3";
							}
							if (nowVdd < 2.4) {
								isAlarm = "6";
							}
						} catch (Exception e) {
							isAlarm = "0";
						}
						this.sqLite.printDataSave(SysParameter.strEquip_ID,nodeid, 
								temp, humi, vdd, rssi,isAlarm, strDate);
						break;
					}
				}
			}
		}
	}

	/**
	 * 更新历史轨迹信息 线程
	 * 
	 * @param Latitude
	 * @param Longitude
	 * @param Speed
	 * @param DeclinationDirection
	 * @param ReceiveSatelliteCount
	 * @param Status
	 * @param TemInfor
	 * @param context
	 */
	public void updateTrackData(String Latitude, String Longitude,
			String Speed, String DeclinationDirection,
			String ReceiveSatelliteCount, String Status, String TemInfor,
			Context context) {
		if (this.sqLite == null) {
			this.sqLite = SQLite.getInstance(context);
		}
		// Without an equipment id nothing is sent and a notice is shown; otherwise each call
		// starts a new upload thread.
		if (SysParameter.strEquip_ID == null) {
			Toast toast = Toast.makeText(context, "设备信息有误请重新同步",
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		mSendTrackThread = new SendTrackThread(Latitude, Longitude, Speed,
				DeclinationDirection, ReceiveSatelliteCount, Status, TemInfor);
		mSendTrackThread.start();
	}
	
	/**
	 * Sends one track point. If the upload is refused the point is stored; if accepted, one stored
	 * point is sent (index 1 data) and, when that succeeds too, removed by its id at index 0. The
	 * backlog therefore drains by one point per accepted upload.
	 */
	private class SendTrackThread extends Thread {
		String Latitude;
		String Longitude;
		String Speed;
		String DeclinationDirection;
		String ReceiveSatelliteCount;
		String Status;
		String TemInfor;

		public SendTrackThread() {
			super();
		}

		public SendTrackThread(String Latitude, String Longitude,
				String Speed, String DeclinationDirection,
				String ReceiveSatelliteCount, String Status, String TemInfor) {
			super();
			this.Latitude = Latitude;
			this.Longitude = Longitude;
			this.Speed = Speed;
			this.DeclinationDirection = DeclinationDirection;
			this.ReceiveSatelliteCount = ReceiveSatelliteCount;
			this.Status = Status;
			this.TemInfor = TemInfor;
		}

		@Override
		public void run() {
			// Without both the equipment number and id the point is neither sent nor stored.
			if (SysParameter.strEquip_No == null
					|| "".equals(SysParameter.strEquip_No)) {
				return;
			}
			if (SysParameter.strEquip_ID == null
					|| "".equals(SysParameter.strEquip_ID)) {
				return;
			}
			// 服务器提交历史轨迹数据
			if (webservice == null) {
				webservice = new WebService(SysParameter.strEquip_No,
						SysParameter.strWebserviceUrl);
			}
			if (!webservice.UploadGPSNoConv(this.Latitude, this.Longitude,
					this.Speed, this.DeclinationDirection,
					this.ReceiveSatelliteCount, this.Status, this.TemInfor)) {
				sqLite.trackDataSave(this.Latitude, this.Longitude, this.Speed,
						this.DeclinationDirection, this.ReceiveSatelliteCount,
						this.Status, this.TemInfor);
			} else {
				// 提交历史失败数据
				String[] strOldTrackData = sqLite.getFailTrackData();
				if (strOldTrackData != null) {
					if (webservice.UploadOldGPSNoConv(strOldTrackData[1])) {
						sqLite.deleteFailTrackData(strOldTrackData[0]);
					}
				}
			}
		}
	}
	
	/**
	 * Sends one batch of joined records. On refusal each record is split on "," and stored field
	 * by field: 3 equipment, 4 node, 5 temperature, 6 humidity, 7 alarm, 8 voltage, 9 signal, 10
	 * time. Door state and equipment type come from SysParameter when storing, not from the
	 * reading.
	 */
	private class SendBatchDataThread extends Thread {
		private String X81Datas;

		public SendBatchDataThread() {
			super();
		}

		public SendBatchDataThread(String strX81Datas) {
			super();
			this.X81Datas = strX81Datas;
		}

		@Override
		public void run() {
			super.run();
			if (webservice == null) {
				webservice = new WebService(SysParameter.strEquip_No,
						SysParameter.strWebserviceUrl);
			}
			try {
				if (!webservice.RevBatchX81Data(this.X81Datas)) {
					String[] ArOnedata = this.X81Datas.split("#");
					if (ArOnedata.length > 0) {
						for (int i = 0; i < ArOnedata.length; i++) {
							String[] ArData = ArOnedata[i].split(",");
							if (ArData.length > 9) {
								String equipid = ArData[3];
								String nodeid = ArData[4];
								String temp = ArData[5];
								String humi = ArData[6];
								String isalarm = ArData[7];
								String vdd = ArData[8];
								String rssi = ArData[9];
								String time = ArData[10];
								sqLite.failDataSave(equipid, nodeid, temp,
										humi, vdd, rssi, isalarm, time,
										SysParameter.strDoorState,
										SysParameter.strEquipType);
							}
						}
					}
				}
			} catch (Exception e) {
				// After an exception the whole batch is sent once more, and stored the same way if
				// refused.
				if (!webservice.RevBatchX81Data(this.X81Datas)) {
					String[] ArOnedata = this.X81Datas.split("#");
					if (ArOnedata.length > 0) {
						for (int i = 0; i < ArOnedata.length; i++) {
							String[] ArData = ArOnedata[i].split(",");
							if (ArData.length > 9) {
								String equipid = ArData[3];
								String nodeid = ArData[4];
								String temp = ArData[5];
								String humi = ArData[6];
								String isalarm = ArData[7];
								String vdd = ArData[8];
								String rssi = ArData[9];
								String time = ArData[10];
								sqLite.failDataSave(equipid, nodeid, temp,
										humi, vdd, rssi, isalarm, time,
										SysParameter.strDoorState,
										SysParameter.strEquipType);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sends the stored order data; the ids are deleted only after the server accepts it, so a
	 * refused record stays for a later SendBatchOrderData.
	 */
	private class SendBatchOrderDataThread extends Thread {
		private String ids;
		private String data;

		public SendBatchOrderDataThread() {
			super();
		}

		public SendBatchOrderDataThread(String ids, String data) {
			super();
			this.ids = ids;
			this.data = data;
		}

		@Override
		public void run() {
			super.run();
			if (webservice == null) {
				webservice = new WebService(SysParameter.strEquip_No,
						SysParameter.strWebserviceUrl);
			}
			if (webservice.RevOldBatchOrderData(this.data)) {
				sqLite.deleteBatchOrderFailData(this.ids);
			}
		}
	}
	
	/**
	 * 按批次号查询服务器历史数据
	 * 
	 * @param strCarId
	 *            车牌号
	 * 
	 */
	public String[] getServerData(String strCarId, String LotNumber,
			Context context) {
		if (this.webservice == null) {
			this.webservice = new WebService(SysParameter.strEquip_No,
					SysParameter.strWebserviceUrl);
		}
		// The array from the service is returned unchanged, null included.
		String[] strData = this.webservice.GetServerOldDataByLotNum(strCarId,
				LotNumber);
		if (strData == null) {
			return null;
		} else {
			return strData;
		}
	}
	
	/**
	 * 如果设备信息有更新，就获取并更新业务服务器给的信息
	 * 
	 * @param strCarId
	 *            车牌号
	 * 
	 */
	public boolean getEqupUpdate(String strCarId, Context context) {
		boolean blEquipUpdate = false;
		if (this.webservice == null) {
			this.webservice = new WebService(SysParameter.strEquip_No,
					SysParameter.strWebserviceUrl);
		}
		// True only when update info was received; the follow-up UpdateDealResult call's result
		// does not change the return value.
		if (this.webservice.GetEquipUpdateInfo(strCarId, context)) {
			this.webservice.UpdateDealResult(strCarId);
			blEquipUpdate = true;
		}
		return blEquipUpdate;
	}
	
	/**
	 * 发送历史数据
	 * 
	 * @param strOldData
	 *            历史数据
	 */
	public boolean sendFailData(String strOldData) {
		// Does not create the web service, so one of the methods that creates it must have run
		// first.
		return this.webservice.RevBatchOldData(strOldData);
	}
	
	/**
	 * 获取补传数据
	 * 
	 * @param strCarId
	 *            车牌号
	 * 
	 */
	public String[] getServerDataByTime(String strCarId, String strBeginTime,
			String strEndTime, Context context) {
		if (this.webservice == null) {
			this.webservice = new WebService(SysParameter.strEquip_No,
					SysParameter.strWebserviceUrl);
		}
		String[] strData = this.webservice.GetServerOldDataByTime(strCarId,
				strBeginTime, strEndTime);
		if (strData == null) {
			return null;
		} else {
			return strData;
		}
	}
	
	/**
	 * 保存时间补传数据
	 * 
	 * @param strSql
	 *            温湿度数据
	 */
	public void saveServerData(String strSql) {
		// Uses sqLite as set by one of the deal methods or updateTrackData.
		sqLite.saveServerData(strSql);
	}

	/**
	 * Checks that chars 0 up to end are hex digits in either case; a shorter string fails, and
	 * chars beyond end are not checked.
	 */
	private static boolean isHexField(String data, int end) {
		if (data.length() < end) {
			return false;
		}
		for (int i = 0; i < end; i++) {
			if (Character.digit(data.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks that chars start up to end are ASCII digits 0 to 9; a string shorter than end fails.
	 */
	private static boolean isDigitField(String data, int start, int end) {
		if (data.length() < end) {
			return false;
		}
		for (int i = start; i < end; i++) {
			char c = data.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
