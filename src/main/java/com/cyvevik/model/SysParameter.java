/*
 * Holds the app's configuration and runtime state as public static fields, so every screen and
 * thread reads and writes one shared copy without passing objects around. Values live only in
 * memory until something assigns them; the defaults below apply at class load.
 */
package com.cyvevik.model;

import com.cyvevik.th_mobile_app3.R;

import java.util.ArrayList;
import java.util.LinkedList;

// 配置信息类
public class SysParameter
{
    public static String strDoorNo; // 门架号
    public static String strCompanyName; // 公司名称
    public static String strCellPhoneNo; // 主控手机号
    public static String strBluetoothName; // 蓝牙模块名称
    public static String strBluetoothAddr; // 蓝牙模块地址
    /**
     * Despite the str prefix this is a float, defaulting to 1.
     */
    public static float strEquip_UploadInterval = 1; // 设备上报数据间隔
    public static String strEquip_No; // 模块分配码
    /**
     * Flags and states are kept as strings such as "0", "1", "false" or "255", so checks must
     * compare text, for example with equals("false"), rather than test booleans or numbers.
     */
    public static String strEquip_ISAlarmForEquip = "1"; // 是否为手持设备报警
    public static String strEquip_Name; // 设备名
    public static String strEquip_ID; // 设备ID
    public static String strEquip_Tel; // 当前登陆用户的手机号码
    public static String strWebserviceUrl; //  WebService地址
    public static String strWebservicePort = "30"; // WebService端口
    public static String strSoundWhisht = "0"; // 周边声音的静音时间
    public static String strSimNum = "0"; // 当前网关模块的SIM卡号
    public static String strOtherWebserviceUrl = "0"; // 是否使用另一个WebService地址
    public static String strOtherWebservicePort = "0"; // 是否使用另一个WebService端口
    public static String strPrintBluetoothAddr; // 打印机蓝牙地址
    public static String strPrintInterval = "5"; // 打印间隔时间
    public static String strPassword = "888888"; //  设置密码
    public static String strIsSending = "false"; // 判断是否为蓝牙数据中
    public static String strIsUnLoading = "false"; // 判断是否正在卸货期间
    public static String strBatchNo; // 绑定批号
    public static String UnLoadLotNumber; // 卸货批号
    public static String strDoorState = "N/A"; // 门架状态
    public static String strOldDoorState= "N/A"; // 老的门架状态
    public static String strBlueConnect= "0"; // 蓝牙连接状态
    /**
     * NodeDataCmd and listNodeInfo both start as null and stay so until some code assigns them;
     * readers must check first.
     */
    public static LinkedList<byte[]> NodeDataCmd = null; // 接收测点数据到list中
	public static String strEquipType = "0";    // 用于存设备类型
    public static String strUnLoadBeginEndTime; // 还货时间区间
    public static String strEndDate; //结束时间格式
    public static String strSendDate; // 开始时间格式
    public static String strBuzzerStatus = "1"; // 静音设置的值
	public static String strUserId = "0"; // 用户id
	public static ArrayList<NodeModel> listNodeInfo = null;	// 测点信息列表
	public static String strDriverName;
    /**
     * The raw resource id is stored as its decimal string and must be parsed back with
     * Integer.parseInt before it can be used as a resource.
     */
    public static String strAlarmSound = Integer.toString(R.raw.bj1); // 报警音频文件
    public static String UpdataDateTime = ""; //上次数据上报的时间
    public static String strScanState="0";//扫描状态是否完成
    public static String strInitialState = "255"; //节点节点页面状态
    public static String strAlarmState = "255"; //节点的状态
    public static String strWorkState = ("255"); //节点的状态
    public static String strGatewayVol ="0"; //网关的电量

}
