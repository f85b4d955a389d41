package com.talsara.xsync;

import android.util.Log;

/**
 * Times nested sections. startTime opens the next slot and endTime closes the most recently opened
 * one, so calls must pair in last-in, first-out order.
 */
public class PerformanceMeasurement {
	private final int maxCell = 20;
	private int crrIdx = 0; 
	private long 	startTime[] = new long[maxCell];
	private long 	endTime[] = new long[maxCell];
    private long	elapsedTime[] = new long[maxCell];
	private long 	startDataSize[] = new long[maxCell];
	private long	endDataSize[] = new long[maxCell];
	private long	processedDataSize[] = new long[maxCell];
	
    public enum TimeUnit  {
    	milliSec, sec, miniute, hour, automatic;
    	/**
    	 * The ordinal of each constant indexes str and TU, so the order must not change. automatic
    	 * has no str entry.
    	 */
    	public static String[] str = {" " + milliSec.toString(), " " + sec.toString(), " " + miniute.toString(), " " + hour.toString()};
    	/**
    	 * convertTimeUnit counts steps up from milliSec and looks the result up here, so indexes 0
    	 * to 3 must match the ordinals.
    	 */
    	public static TimeUnit[] TU = {milliSec, sec, miniute, hour, null};
	};
    public enum DataUnit  {
    	Byte, kiloByte, megaByte, gigaByte, automatic;
    	public static String[] str = {" " + Byte.toString(), " " + kiloByte.toString(), " " + megaByte.toString(), " " + gigaByte.toString()};
    	public static DataUnit[] DU = {Byte, kiloByte, megaByte, gigaByte, null}; // 0:byte, 1:kilo, 2:mega, 3:giga
	}

    public static class Speed {
		class speedUnits {
			DataUnit DU;
			TimeUnit TU;
			public speedUnits(DataUnit du, TimeUnit tu){ DU = du; TU = tu;}
			public speedUnits(speedUnits spUnit){ this(spUnit.DU, spUnit.TU);}
			public speedUnits(int duOffset, int tuOffset){
				this(DataUnit.DU[duOffset], TimeUnit.TU[tuOffset]);
			}
		}
		private long s = 0; // unit in byte
		private long t = 0; // unit in millisecond
		private long v = 0; // unit is set by enum
		private long ss = 0;
		private long tt = 0;
		private long vv = 0;
		public long getS() {
			return s; 
		}
		public void setS(long s) {
			this.s = s;
			this.convertDataUnit(this.dataUnit);
		}
		public long getT() {
			return t; 
		}
		public void setT(long t) {
			this.t = t; 
			this.convertTimeUnit(this.timeUnit);
		}
		public long getV() {
			return v; 
		}
		public void setV(long v) {
			this.v = v;
		}
		/**
		 * These initializers run before the constructor body, so setS and setT already see
		 * kiloByte and sec when called from the constructors.
		 */
		TimeUnit timeUnit = TimeUnit.sec;
		DataUnit dataUnit = DataUnit.kiloByte;
		speedUnits units = new speedUnits(dataUnit, timeUnit);
		
		Speed(Speed oriSpeed){
			this(oriSpeed.s, oriSpeed.t, oriSpeed.v);
		}
		Speed(long s, long t){
			this.setS(s);
			this.setT(t);
		}
		Speed(long s, long t, long v){
			this.setS(s);
			this.setT(t);
			this.getSpeed();
		}
		// return speed of original unit
		public long getSpeed(){
			// When t is 0, v keeps its previous value.
			if(t != 0)// prevent divide by zero 
				v = s / t;
			return v;
		}
		// unit : set unit. If unit is null, leave what it was
		public long getScaledSpeed(DataUnit du, TimeUnit tu){
			if(null != du) this.setDataUnit(du);
			if(null != tu) this.setTimeUnit(tu);
			if(tt != 0) // prevent divide by zero 
				vv = ss / tt;
			return vv;
		}
		public long getScaledSpeed(){
			return this.getScaledSpeed(null, null);
		}
		public long getScaledSpeed(speedUnits spUnits){
			return this.getScaledSpeed(spUnits.DU, spUnits.TU);
		}
		public DataUnit getDataUnit() {
			return this.dataUnit;
		}
		public DataUnit setDataUnit(DataUnit dataUnit) {
			return this.convertDataUnit(dataUnit);
		}
		public TimeUnit getTimeUnit() {
			return this.timeUnit;
		}
		public TimeUnit setTimeUnit(TimeUnit timeUnit) {
			return this.convertTimeUnit(timeUnit);
		}

		public int getTUOffset(){
			return this.timeUnit.ordinal();
		}
		public int getDUOffset(){
			return this.dataUnit.ordinal();
		}
		public String getTUStr(){
			return TimeUnit.str[this.getTUOffset()];
		}
		public String getDUStr(){
			return DataUnit.str[this.getDUOffset()];
		}
		/**
		 * Cases fall through from the requested unit downwards, and default covers automatic by
		 * starting at gigaByte. The first step whose unit s exceeds sets ss and the offset. For
		 * example, s = 2048 with kiloByte or gigaByte gives ss = 2 and kiloByte. A null unit
		 * throws NullPointerException at the switch.
		 */
		private DataUnit convertDataUnit(DataUnit desiredDU){
			int DUoffset = 0;
			// Just test down because if input is Byte, it never check below order : GB -> MB -> KB	
			switch(desiredDU){
			default:
			case gigaByte:
			if(s > 1024L * 1024 * 1024){
				ss = s / (1024L * 1024 * 1024);
				DUoffset = 3;
				break;
			}
			case megaByte:
			if(s > 1024 * 1024){
				ss = s / (1024 * 1024);
				DUoffset = 2;
				break;
			}
			case kiloByte:
			if(s > 1024){
				ss = s / 1024;
				DUoffset++;
				break;
			}
			case Byte:
				ss = s;
			}
			this.dataUnit = DataUnit.DU[DUoffset];
			return this.dataUnit;
		}
		/**
		 * Same fall-through for time, with t in milliseconds. The hour step needs t of at least
		 * 3600000, the minute step 60000 and the sec step 1000. For example, t = 1500 with sec or
		 * hour gives tt = 1 and sec, while t = 500 gives tt = 500 and milliSec.
		 */
		private TimeUnit convertTimeUnit(TimeUnit desiredTU){
			int TUoffset = 0;
			switch(desiredTU){
			default:
			case hour:
			if(t >= 60 * 60 * 1000){
				tt = t / (60 * 60 * 1000);
				TUoffset = 3;
				break;
			}
			case miniute:
			if(t >= 60 * 1000){
				tt = t / (60 * 1000);
				TUoffset = 2;
				break;
			}
			case sec: // 1초부터 시작함
			if(t >= 1000){  
				tt = t / 1000;
				TUoffset++;
				break;
			}
			case milliSec:
				tt = t;
			}

			this.timeUnit = TimeUnit.TU[TUoffset];
			return this.timeUnit;
		}

		// Rescales s and t towards seconds and returns the speed in kilobytes per second
		long takeKbPerSec(){
			int resOffset;
			resOffset = getTUOffset() - TimeUnit.sec.ordinal(); // offset dif.
			// 오프셋이 0 이면 주어진 거이 sec로 다 풀어서 쓴것 이므로 pass			
			// 1. 현재 타임유닛이 1초 이상인 것에 대한 처리
			if(resOffset > 0){ // 
				do{					
					if(s < 60){
						break;
					}
					s /= 60;
					t /= 60;
				}while(0 != --resOffset);
			}
			// 2. 현재 타임유닛이 msec 경우 sec 로 바꿈			
			else if(resOffset < 0){
				if(getTUOffset() <= 1){
					s *= 1000;
					t *= 1000;					
					resOffset++;
				}
			}			
			// 3. 보다 높은 sec, min, hour 처리
			setTimeUnit(TimeUnit.sec);
			setDataUnit(DataUnit.kiloByte);
			return getScaledSpeed();
 		}
	};

	public void startTime(){
		this.startTime(-1);
	}
	/**
	 * A size of -1, which is what the no-argument form passes, marks a slot without data.
	 * displayResult then logs only the elapsed time for it.
	 */
	public void startTime(int startDataSize){
		startTime[crrIdx] = System.currentTimeMillis();
		this.startDataSize[crrIdx] = startDataSize;
		crrIdx++;
		// The slot is filled before this check, so the exception comes when a start fills index
		// 19. At most 19 sections can be open without it.
		if(crrIdx >= maxCell) throw new RuntimeException();
	}
	public void endTime(){
		this.endTime(0); // 0 instead of -1
	}
	public void endTime(int endDataSize){
		// Decrementing first makes crrIdx point at the slot the matching startTime filled.
		crrIdx--;
		endTime[crrIdx] = System.currentTimeMillis();
		this.endDataSize[crrIdx] = endDataSize;
		elapsedTime[crrIdx] = endTime[crrIdx] - startTime[crrIdx]; // Use milli at now. only sec -> 1/1000
		// The processed size is the sum of the two sizes. For example, 100 and 300 give 400.
		processedDataSize[crrIdx] = startDataSize[crrIdx] + this.endDataSize[crrIdx];
		if(crrIdx < 0) throw new RuntimeException();
	}
	public void displayResult(){
		this.displayResult(TimeUnit.milliSec, DataUnit.kiloByte, "");
	}

	public void displayResult(String title){
		this.displayResult(TimeUnit.milliSec, DataUnit.kiloByte, title);
	}
	void convertUnits(int crrDUOffset, int crrTUOffset, DataUnit desiredDU, TimeUnit desiredTU, Long dataAmount, Long time){
		int resOffset;
		resOffset = crrTUOffset - desiredTU.ordinal();
		if(resOffset > 0){  // 
			// 1. 현재 타임유닛이 sec, msec 경우 
			if(crrTUOffset <= 1){
				time *= 1000;
				dataAmount /= 1000;
				resOffset--;
			}
			if(resOffset != 0){
				do{
					time *= 60;
					dataAmount /= 60;
				}while(0 != --resOffset);
			}

		}
		else if(resOffset < 0){			
			if(crrTUOffset <= 1){
				if(time >= 1000){  
					// msec -> sec 처리
					time /= 1000;
					dataAmount *= 1000;
					resOffset++;
				} else {
					time = 0L;
				}
			}
			if(resOffset != 0){
				do{
					if(time >= 60){
						time /= 60;
						dataAmount *= 60;
					} else {
						time = 0L;
					}
				}while(0 != ++resOffset);
			}
		}

		// data
		resOffset = crrDUOffset - desiredDU.ordinal();
		if(resOffset < 0){
			if(dataAmount > 1024){
				dataAmount /= 1024;
			} else {
				dataAmount = 0L;
			}
		}else if(resOffset > 0){
			do{
				dataAmount *= 1024; 
			}while(0 != --resOffset);
		}
	}

	void convertUnits(int crrDUOffset, int crrTUOffset, DataUnit desiredDU, TimeUnit desiredTU, Long speed){
		// 1. 현재 타임유닛이 sec, msec 경우 
		int resOffset;
		resOffset = crrTUOffset - desiredTU.ordinal();
		if(resOffset > 0){  // 

			if(crrTUOffset <= 1){
				speed *= 1000;
				resOffset--;
			}

			if(resOffset != 0){
				do{
					speed *= 60;
				}while(0 != --resOffset);
			}

		}
		else if(resOffset < 0){
			if(crrTUOffset <= 1){
				if(speed >= 1000){  
					// msec -> sec 처리
					speed /= 1000;
					resOffset++;
				} else {
					speed = 0L;
				}
			}


			if(resOffset != 0){
				do{
					if(speed >= 60){
						speed /= 60;
					} else {
						speed = 0L;
					}
				}while(0 != ++resOffset);
			}

		}

		// data
		resOffset = crrDUOffset - desiredDU.ordinal();
		if(resOffset > 0){
			if(speed > 1024){
				speed /= 1024;
			} else {
				speed = 0L;
			}
		}else if(resOffset < 0){
			do{
				speed *= 1024; 
			}while(0 != ++resOffset);
		}
	}


	public void displayResult(TimeUnit timeDisplayOption, DataUnit dataDisplayOption, String title){
		// After a matching endTime, crrIdx is the slot just closed, so this reports the latest
		// finished section.
		int preIdx = crrIdx;
		Speed crrSpeed = new Speed(processedDataSize[preIdx], elapsedTime[preIdx]);

		crrSpeed.setTimeUnit(timeDisplayOption);
		// tt and ss are read directly. They hold the values scaled by the last setTimeUnit or
		// setDataUnit call.
		Log.d("--XSync20Test--", title + " Elapsed time: " + crrSpeed.tt + crrSpeed.getTUStr());
		if(startDataSize[preIdx] != -1 && endDataSize[preIdx] != -1 ){

			crrSpeed.setDataUnit(dataDisplayOption);
			Log.d("--XSync20Test--", title + " Processed data size: " + crrSpeed.ss + crrSpeed.getDUStr());
			String strSecRate = null;
			long speed= 0;
			// automatic falls to the default branch, so the largest unit the values reach is
			// chosen and kept on crrSpeed.
			speed = crrSpeed.getScaledSpeed(DataUnit.automatic, TimeUnit.automatic);
			strSecRate = crrSpeed.getDUStr() + "/" + crrSpeed.getTUStr();			

			Log.d("--XSync20Test--", title + " Processing Speed : " + speed + strSecRate);
		}

	}
}
