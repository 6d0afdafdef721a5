/*
 * Formats a money string to one decimal place; for example, "12.34" becomes "12.3" and zero
 * becomes "0.0".
 */
package soltarex.app.utils;

import vdcs.util.utilCommon;

/**
 * 通用工具类
 */
public class Utils {
	//处理金额
	public static String HandleMoney(String str){
		double money=utilCommon.toNum(str);
		String fee="";
		if(money==0){
			fee="0.0";
		}else{
			fee=String.format("%.1f",money);
		}
		return fee;
		
	}
}
