package soltarex.app.utils;

import android.app.Activity;
import android.view.View;

import soltarex.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.ui.UISystemBar;

/**
 * 系统状态栏
 */
public class UFullScreen{
	/**
	 * Initialize full screen bar.
	 *
	 * @param context the context
	 * @param ly      需要加上状态栏高度内边距的视图
	 * @param vlist   需要设置主色调的视图
	 */
    public static void initFullScreenBar(Activity context,View ly,ArrayList<View> vlist,int operation_type){
        if(UISystemBar.setSystemBarTransparent(context)){//沉浸式状态栏
    		setSystemBarBg(context,ly);//沉浸式状态栏
    	}
       setMainStyle(vlist,operation_type);
    }
    
    /**
     * Init system bar.
     *
     * @param context the context
     * @param ly      需要加上状态栏高度内边距的视图
     */
    public static void initSystemBar(Activity context,View ly){
    	if(UISystemBar.setSystemBarTransparent(context)){//沉浸式状态栏
    		setSystemBarBg(context,ly);//沉浸式状态栏
    	}
    }
    
    /**
     * 给视图顶部内边距加上状态栏高度
     *
     * @param context the context
     * @param v       目标视图
     */
   public static void setSystemBarBg(Activity context,View v){
	   int i=UISystemBar.getSystembarHeight(context);
	   v.setPadding(v.getPaddingLeft(), v.getPaddingTop()+i,v.getPaddingRight(), v.getPaddingBottom());
   }
   
   /**
    * 设置主色调
    *
    * @param vlist      需要设置主色调的视图
    * @param operation_int 操作编号,除以3得到主色类型
    */
   public static void setMainStyle(ArrayList<View> vlist,int operation_int){
	   setMainStyle(operation_int/3,vlist);
   }
   /**
    * 按主色类型设置主色调
    *
    * @param operation_type 主色类型
    */
   public static void setMainStyle(int operation_type,ArrayList<View> vlist){
	   MainColorSettings.initMainColor(operation_type,vlist);
   }
}
