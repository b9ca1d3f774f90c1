/*
 * Holds one sync condition: a host id, a profile id defaulting to -1, and a condition type
 * defaulting to eNotification. fromInt turns stored integers into the enum.
 */
package com.midanor.io;

public class PTS_TPCSyncCondition
{
	private int m_nHostId = 0;
	private int m_nProfileId = -1;
	private eTPC_SyncConditionType m_eType = PTS_TPCSyncCondition.eTPC_SyncConditionType.eNotification;

	public static enum eTPC_SyncConditionType
	{
		sDateTime, eDBCount, eNotification;
		/**
		 * Maps 0, 1 and 2 in declaration order; any other value, such as 7 or -1, falls back to
		 * eNotification.
		 */
		public static eTPC_SyncConditionType fromInt(int nVal)
		{
			switch (nVal)
			{
				case 0:
					return sDateTime;
				case 1:
					return eDBCount;
				case 2:
					return eNotification;
				default:
					return eNotification;
			}
		}
	}

	public void setType(eTPC_SyncConditionType value)
	{
		m_eType = value;
	}

	public eTPC_SyncConditionType getType()
	{
		return m_eType;
	}

	public void setHostId(int nHostId)
	{
		m_nHostId = nHostId;
	}

	public int getHostId()
	{
		return m_nHostId;
	}

	public void setProfileId(int nProfileId)
	{
		m_nProfileId = nProfileId;
	}

	public int getProfileId()
	{
		return m_nProfileId;
	}
}
