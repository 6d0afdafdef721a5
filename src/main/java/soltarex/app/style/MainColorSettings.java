/*
 * Applies one of two main-colour resources as the background of a single view or of every view in
 * a list, chosen by an operation type constant. initColor refills the two static resource ids
 * before each use, so callers need no setup step. A type matching neither constant leaves the
 * views unchanged.
 */
package soltarex.app.style;

import android.view.View;

import soltarex.app.R;

import java.util.ArrayList;

public class MainColorSettings {
	public static final int MainPink =0;
	public static final int MainBlue =1;
	static int m_pink=0;
	static int m_blue=0;
	public static void initColor(){
		m_pink=R.color.m;//粉色的主色
		m_blue=R.color.m_b;//蓝色的主色
	}
	public static void initMainColor(int operation_type,ArrayList<View> vlist){
		// An empty list returns before initColor runs, so no view is touched.
		if(vlist.size()==0)return;
		initColor();
		if(operation_type==MainBlue)
			initMainDrawableSet(m_blue,vlist);
		if(operation_type==MainPink)
			initMainDrawableSet(m_pink,vlist);
	}
	public static void initMainColor(int operation_type,View v){
		if(v==null)return;
		initColor();
		if(operation_type==MainBlue)
			initMainDrawableSet(m_blue,v);
		if(operation_type==MainPink)
			initMainDrawableSet(m_pink,v);
	}
	public static void initMainDrawableSet(int drawableId,ArrayList<View> vlist){
		for(int i=0;i<vlist.size();i++){
			View v=vlist.get(i);
			initMainDrawableSet( drawableId, v);
		}
	}
	public static void initMainDrawableSet(int drawableId,View v){
		v.setBackgroundResource(drawableId);
	}
}
