/*
 * Maps numeric game ids onto named analytics events: recordGAEvent_notice sends each id 200–207 to
 * the one-string recordGAEvent as buy_1–buy_4 or use_1–use_4.
 */
package com.veldelia.game.ga;

public class AnalyticsManage {
	public AnalyticsManage(){
		
	}
	
	public void recordGAEvent(String eventId){
	}
	public void recordGAEvent(String eventType,String payRes,String proId){
	}
	
	public void recordGAEvent(int msgId,int msgArg1){
		// 查找对应的关卡下标
		for(int i=0;i<gkArr.length;i++){
			if(msgId==gkArr[i]){
				break;
			}
		}
	}
	int[] gkArr = new int[35];
	int[] buyArr = new int[8];
	/** 初始化对应的id */
	public void initGAGuanqiaProperty(){
		for(int i=0;i<35;i++){
			// Afterwards gkArr holds 300–334 and buyArr 200–207, the ids recordGAEvent_notice
			// handles; until then both arrays hold zeros.
			gkArr[i]=300+i;
		}
		for(int i=0;i<8;i++){
			buyArr[i]=200+i;
		}
	}
	/** onclickListerent 通知用户行为 */
	public void recordGAEvent_notice(int nId){
		// For example nId 205 maps to use_2; any id outside 200–207 matches no case.
		switch(nId){
		case 200:
			recordGAEvent("buy_1");
			break;
		case 201:
			recordGAEvent("buy_2");
			break;
		case 202:
			recordGAEvent("buy_3");
			break;
		case 203:
			recordGAEvent("buy_4");
			break;
		case 204:
			recordGAEvent("use_1");
			break;
		case 205:
			recordGAEvent("use_2");
			break;
		case 206:
			recordGAEvent("use_3");
			break;
		case 207:
			recordGAEvent("use_4");
			break;
			
		}
	}
}
