/*
 * Holds public static UC SDK IDs and a debug flag; none are final, so any code can reassign them
 * at runtime.
 */
package com.alsatix.goddess.uc;

public class UCSdkConfig {
	// UC SDK 的游戏CPID、游戏号和游戏服务器ID（占位值）
	
	public static int cpId=0;
	
	public static int gameId=0;
	
	public static int serverId=0;
	
	//测试模式，false为正式模式
	public static boolean debugMode=false;
}
