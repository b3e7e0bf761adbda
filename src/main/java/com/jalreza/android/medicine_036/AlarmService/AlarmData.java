package com.jalreza.android.medicine_036.AlarmService;

import java.io.Serializable;

/**
 *  
 * <br>
 * <br>
 * Wrapper for DB data to parse alarm notification intent and send data serialized.
 *  
 */
public class AlarmData implements Serializable{
  
    private static final long serialVersionUID = -8382502096922627455L;
      
    /**
     * Parallel to alarm_id: potion[i] is the label shown for alarm_id[i].
     */
    public String potion[];
    public int alarm_id[];

}
