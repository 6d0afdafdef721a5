/*
 * Polls a caller-supplied condition until it holds or a retry limit is reached. repeatCheck runs
 * repeatDo once and, if it returns false, check schedules a one-shot Timer. The Timer posts a
 * message to handlerCheck after time milliseconds, and the handler runs repeatDo again. All state
 * is static, so a new call overwrites the callback and counters of any poll in progress.
 */
package soltarex.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于轮询确认是否达到某一个期望
 */
public class AppRepeatCheck{
	public static AppCheckRepeatDo repeatdo;
	static Timer timer=null;
	static int number=0;
	static int time=0;
	static boolean isSuccessed=false;
	static int tries=0;
	public interface AppCheckRepeatDo{
		public boolean repeatDo();
		public void repeatResult(boolean result);
	}
	static Handler handlerCheck=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Each Timer fires once, so it is cancelled here; check_repeat creates a fresh one for
			// the next round.
			timer.cancel();
			if(msg.what==1){
				if(!repeatdo.repeatDo()){//执行是否达到某一期望目标条件
					check();
				}else{
					repeatdo.repeatResult(true);
				}
			}
		};
	};
	
	public static void repeatCheck(int _number,int _time,Context context){
		// The Context must implement AppCheckRepeatDo, or this cast throws ClassCastException.
		repeatdo=(AppCheckRepeatDo) context;
		time=_time;
		number=_number;
		tries=1;
		isSuccessed=false;
		if(!repeatdo.repeatDo()){//执行是否达到某一期望目标条件
			check();
		}else{
			repeatdo.repeatResult(true);
		}
	}
	public static void check(){
		if(check_limit()){
			repeatdo.repeatResult(false);//达到次数上限,返回失败
		}else{
			check_repeat();
		}
	}
	public static void check_repeat(){
		timer=new Timer();  
    	TimerTask task_check= new TimerTask() {  
            public void run() { 
            	Message message = new Message();     
            	message.what = 1; 
            	handlerCheck.sendMessage(message); 
            }  }; 
        timer.schedule(task_check, time);
	}
	/**
	 * A number of -1 means no limit. tries starts at 1, counting the first repeatDo. Example with
	 * number=3: the checks raise tries 1→2 and 2→3, and the third failure reports the limit, so
	 * repeatDo runs three times in all.
	 */
	public static boolean check_limit(){
		boolean is_limit=false;
		if(number==-1)
			return is_limit;
		if(tries<number)
			tries++;
		else
			is_limit=true;
		return is_limit;
	}
	/**
	 * Cancels only the pending Timer and does not call repeatResult itself.
	 */
	public static void cancel_repeat(){
		if(timer!=null)
			timer.cancel();
	}
}
