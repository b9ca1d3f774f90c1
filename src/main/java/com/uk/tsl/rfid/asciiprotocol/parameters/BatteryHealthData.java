/*
 * Turns a battery health report made of space-separated tokens into typed properties. parse
 * collects each key=value token into a map and treats a token without a value as the battery
 * style. It then reads a fixed set of keys from that map, converting the numeric ones with
 * StringHelper.parseInteger, and keeps the unparsed text as the raw value. The public setters let
 * callers change any field afterwards.
 */
package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.utils.StringHelper;

import java.util.HashMap;

public class BatteryHealthData
{
    // Fields
	private String rawValue;
    private String batteryStyle;
    private Integer voltage;
    private Integer designCapacity;
    private Integer fullyChargedCapacity;
    private Integer remainingCapacity;
    private Integer cycleCount;
    private Integer stateOfHealth;

	public String getRawValue()
	{
		return rawValue;
	}

	private void setRawValue(String rawValue)
	{
		this.rawValue = rawValue;
	}

    public String getBatteryStyle()
    {
        return batteryStyle;
    }
    public Integer getVoltage()
    {
        return voltage;
    }
    public Integer getDesignCapacity()
    {
        return designCapacity;
    }
    public Integer getFullyChargedCapacity()
    {
        return fullyChargedCapacity;
    }
    public Integer getRemainingCapacity()
    {
        return remainingCapacity;
    }
    public Integer getCycleCount()
    {
        return cycleCount;
    }
    public Integer getStateOfHealth()
    {
        return stateOfHealth;
    }

    public void setBatteryStyle(String batteryStyle)
    {
        this.batteryStyle = batteryStyle;
    }
    public void setVoltage(Integer voltage)
    {
        this.voltage = voltage;
    }
    public void setDesignCapacity(Integer designCapacity)
    {
        this.designCapacity = designCapacity;
    }
    public void setFullyChargedCapacity(Integer fullyChargedCapacity)
    {
        this.fullyChargedCapacity = fullyChargedCapacity;
    }
    public void setRemainingCapacity(Integer remainingCapacity)
    {
        this.remainingCapacity = remainingCapacity;
    }
    public void setCycleCount(Integer cycleCount)
    {
        this.cycleCount = cycleCount;
    }
    public void setStateOfHealth(Integer stateOfHealth)
    {
        this.stateOfHealth = stateOfHealth;
    }

    /**
     * BatteryHealthData construction
     */
    public static BatteryHealthData parse(String content)
    {
        BatteryHealthData result = new BatteryHealthData();
        
        // Splitting on a single space means two adjacent spaces yield an empty token, which the
        // length check below skips.
        String[] parts = content.split( " " );
    	
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	
        for ( String part : parts )
        {
            // A token such as "vo=" splits to just ["vo"] because Java drops trailing empty
            // strings, so it falls into the style branch; with "a=b=c" only "b" is kept as the
            // value.
            String[] pair = part.split( "=" );
            if ( pair.length > 1 )
            {
            	// A repeated key overwrites the earlier entry, so its last occurrence wins.
            	map.put( pair[0].trim(), pair[1].trim() );
            }
            else if ( (pair.length == 1) && (pair[0].length()>0 ))
            {
            	// When several bare tokens appear, the last one becomes the style.
            	map.put( "style", pair[0].trim() );
            }
        }

        result.setRawValue( content );
        
    	result.setBatteryStyle( map.get( "style" ));
        // A key absent from the content passes null to parseInteger; for example "X vo=12 cc=3"
        // sets style "X", voltage from "12" and cycle count from "3", and passes null for dc, fc,
        // rc and sh.
        result.setVoltage( StringHelper.parseInteger( map.get( "vo" )));
        result.setDesignCapacity( StringHelper.parseInteger( map.get( "dc" )));
        result.setFullyChargedCapacity( StringHelper.parseInteger( map.get( "fc" )));
        result.setRemainingCapacity( StringHelper.parseInteger( map.get( "rc" )));
        result.setCycleCount( StringHelper.parseInteger( map.get( "cc" )));
        result.setStateOfHealth( StringHelper.parseInteger( map.get( "sh" )));
        
        return result;
    }
}
