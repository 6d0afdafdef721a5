/*
 * Maps the six operation numbers to display names and derives the pickup/return stage of a record
 * from its "draw" and "return" flags. Numbers 0–2 are parking and 3–5 are washing, so dividing by
 * 3 gives the category; UFullScreen.setMainStyle applies the same rule to choose a main colour.
 * ActionType and ActionNum come in identical pairs for AppDataI and utilJSONObject input.
 */
package soltarex.app.utils;

import vdcs.app.AppDataI;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

public class UType 
{	
	//成功值为100
	public static final int SComplete=100;
	//6类操作
	public static final int REVIEWPARK=0;
	public static final int NOWPARK=1;
	public static final int HOMEPARK=2;
	public static final int REVIEWWASH=3;
	public static final int NOWWASH=4;
	public static final int NIGHTWASH=5;
	
	//获得操作类型(停车,洗车)
	public static String getOperationType(int operation_num){
		String operation="停车";
		// Integer division groups 0–2 as 停车 and 3–5 as 洗车; any other quotient keeps the 停车
		// default.
		switch(operation_num/3){
		  case 0:
			  operation="停车";break;
		  case 1:
			  operation="洗车";break;
		}
		return operation;
	}
	//获得操作类型名称*2(按钮名称)
	public static String getOperationBtnName(int operation_num){
		String operation="预约停车";
		// Button labels contain a newline so they break over two lines; numbers outside 0–5 fall
		// back to the unbroken default.
		switch(operation_num){
		  case 0:
			  operation="预约\n停车";break;
		  case 1:
			  operation="即时\n停车";break;
		  case 2:
			  operation="回家\n停车";break;
		  case 3:
			  operation="预约\n洗车";break;
		  case 4:
			  operation="即时\n洗车";break;
		  case 5:
			  operation="过夜\n洗车";break;
		}
		return operation;
	}
	
	//获得操作类型名称*2(表格名称)
	public static String getOperationTableName(int operation_num){
		String operation="预约停车";
		switch(operation_num){
		  case 0:
			  operation="预约停车";break;
		  case 1:
			  operation="即时停车";break;
		  case 2:
			  operation="回家停车";break;
		  case 3:
			  operation="预约洗车";break;
		  case 4:
			  operation="即时洗车";break;
		  case 5:
			  operation="过夜洗车";break;
		}
		return operation;
	}
	
	/**
	 * Returns "draw" until the draw flag equals 1, then "return" until the return flag equals 1,
	 * then "complete". Any flag value other than 1 counts as not done.
	 */
	public static String ActionType(AppDataI dataObj){
		int draw_i=utilCommon.toInt(dataObj.getString("draw"));
		int return_i=utilCommon.toInt(dataObj.getString("return"));
		String result = "draw";
		if(draw_i != 1){
			result="draw";//取车
		}else{
			if(return_i != 1){
				result ="return";//还车
			}else{
				result="complete";//完成
			}
		}
		return result;
	}
	
	/**
	 * Returns the numeric flag of the pending stage, or SComplete when both flags are 1. For
	 * example, draw=0 gives 0; draw=1 with return=2 gives 2; draw=1 with return=1 gives 100.
	 */
	public static int ActionNum(AppDataI dataObj){
		String result = ActionType(dataObj);
		int num = SComplete;
		if("draw".equals(result)){
			num = utilCommon.toInt(dataObj.getString("draw"));//取车
		}else{
			if("return".equals(result))
				num =utilCommon.toInt(dataObj.getString("return"));//还车
		}
		return num;
	}
	
	//根据状态判断操作类型
	public static String ActionType(utilJSONObject dataObj){
		int draw_i=utilCommon.toInt(dataObj.getString("draw"));
		int return_i=utilCommon.toInt(dataObj.getString("return"));
		String result = "draw";
		if(draw_i != 1){
			result="draw";//取车
		}else{
			if(return_i != 1){
				result ="return";//还车
			}else{
				result="complete";//完成
			}
		}
		return result;
	}
	//根据状态返回操作数
	public static int ActionNum(utilJSONObject dataObj){
		String result = ActionType(dataObj);
		int num = SComplete;
		if("draw".equals(result)){
			num = utilCommon.toInt(dataObj.getString("draw"));//取车
		}else{
			if("return".equals(result))
				num =utilCommon.toInt(dataObj.getString("return"));//还车
		}
		return num;
	}
}
