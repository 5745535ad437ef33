/*
 * Tracks one displayed month and builds a 49-cell grid for it: a Sunday-first weekday header row,
 * then one cell per day placed from the weekday column of the 1st. init records today and sets the
 * displayed month. lastMonth and nextMonth step the shared Calendar and read the displayed month
 * back from it. getCalendar moves that Calendar to day 1 of the displayed month and flags every
 * day from today onward.
 */
package com.telvilin.xidada.view;

import com.telvilin.xidada.bean.MCalendar;

import java.util.Calendar;

/**
 * @des 类 Calendar_View1 的功能说明： 按月切换并生成当月日历数据
 */
public class Calendar_View1 {

	/**
	 * curMonth and curYear follow the month on screen (1-based, since Calendar.MONTH counts from
	 * 0). curMonth0, curYear0 and dayOfMonth keep today's date and are set only here. This must
	 * run before getCalendar.
	 */
	public int curMonth, curYear,dayOfMonth,curMonth0,curYear0;
	
	/**
	 * Shared by all methods: init reads today from it, lastMonth and nextMonth add to it, and
	 * getCalendar resets it to the 1st of the displayed month.
	 */
	Calendar nowdate = Calendar.getInstance();

	/**
	 * 获取当前实例
	 */
	public void init() {
		curMonth = nowdate.get(Calendar.MONTH) + 1;
		curYear = nowdate.get(Calendar.YEAR);
		curMonth0 = nowdate.get(Calendar.MONTH) + 1;
		curYear0 = nowdate.get(Calendar.YEAR);
		dayOfMonth=nowdate.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取年份
	 * 
	 */
	public int getYear() {
		return curYear;
	}

	/**
	 * 获取月份
	 * 
	 */
	public int getMonth() {
		return curMonth;
	}

	/**
	 * 上一个月
	 */
	public void lastMonth() {
		// Calendar.add carries into the year, so stepping back from January gives December of the
		// previous year; that is why curYear is read again.
		nowdate.add(Calendar.MONTH, -1);
		curMonth = nowdate.get(Calendar.MONTH) + 1;
		curYear = nowdate.get(Calendar.YEAR);
	}

	/**
	 * 下一个月
	 */
	public void nextMonth() {
		nowdate.add(Calendar.MONTH, 1);
		curMonth = nowdate.get(Calendar.MONTH) + 1;
		curYear = nowdate.get(Calendar.YEAR);
	}

	/**
	 * 获取当前月份的日历
	 */
	public MCalendar[] getCalendar() {
		int i;
		// 7 header cells plus 42 day cells, six rows of seven. The largest case, a 31-day month
		// whose 1st is a Saturday (weekDay 6), ends at index 6+31-1+7 = 43.
		MCalendar[] mc = new MCalendar[49];
		for (i = 0; i < mc.length; i++) {
			mc[i] = new MCalendar();
		}
		nowdate.set(curYear, curMonth - 1, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives the column
		// 0..6, which matches the header order set below.
		int weekDay = nowdate.get(Calendar.DAY_OF_WEEK)-1;
		int day=0;
		if (curMonth == 1 || curMonth == 3 || curMonth == 5 || curMonth == 7 || curMonth == 8 || curMonth == 10 || curMonth == 12){
			day=31;
		}
		if (curMonth== 4 || curMonth == 6 || curMonth == 9 || curMonth == 11){
			day=30;
		}
		if(curMonth==2){
			// Gregorian leap rule: 2024 gives 29, 1900 gives 28, 2000 gives 29.
			if(((curYear%4==0)&&(curYear%100!=0))||(curYear%400==0)){
				day=29;
			}else{
				day=28;
			}
		}
		mc[0].setHAO("日");
		mc[1].setHAO("一");
		mc[2].setHAO("二");
		mc[3].setHAO("三");
		mc[4].setHAO("四");
		mc[5].setHAO("五");
		mc[6].setHAO("六");
		int j=1;
		// Cell i+7 skips the header row. For a month whose 1st is a Wednesday (weekDay 3), day 1
		// lands in mc[10] and day 30 in mc[39].
		for (i = weekDay; i < weekDay+day; i++) {
			mc[i+7].setHAO(String.valueOf(j));
			// Flag 1 marks a selectable day. In today's month only days j >= dayOfMonth get it, in
			// a later month or year every day does, and earlier months keep the default flag.
			if(curYear0==curYear){
				if(curMonth0==curMonth){
					if(dayOfMonth<=j){
						mc[i+7].setFlag(1);
					}
				}else if(curMonth0<curMonth){
					mc[i+7].setFlag(1);
				}
			}else if(curYear0<curYear){
				mc[i+7].setFlag(1);
			}
			j++;
		}
		return mc;
	}
}
