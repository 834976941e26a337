/*
 * Holds an IPv4 address with a prefix length and can mask the address down to its network address.
 * A dotted mask is turned into a prefix length by counting its trailing zero bits, and getInt
 * packs a dotted quad into the low 32 bits of a long.
 */
package com.ixveto.socksiptunnel.ServicioVPN;

import java.util.Locale;

public class CIDRIP
{
	 int len;
	 String mIp;
	
	public CIDRIP(String address, int prefix_length)
	{
		len = prefix_length;
		mIp = address;
	}
	
	public CIDRIP(String addr, String mask)
	{
		mIp = addr;
		long m = getInt(mask) + 0x100000000L;
		int cidr = 0;

		while ((m & 0x1) == 0)
		{
			cidr++;
			m >>= 1;
		}
		if (m != (0x1ffffffffL >> cidr))
		{
			len = 32;
		}
		else
		{
			len = 32 - cidr;		
		}
	}
	
	public String toString()
	{
		return String.format(Locale.ENGLISH, "%s/%d",mIp,len);
	}

	public boolean normalise()
	{
		long ip = getInt(mIp);
		
		// With len 0 the shifted mask covers only bits above 32, so the address becomes 0.0.0.0.
		long newip =  ip & (0xffffffffL << (32 - len));

		if (newip != ip)
		{
			mIp = String.format(Locale.US,"%d.%d.%d.%d", (newip & 0xff000000) >> 24,
					(newip & 0xff0000) >> 16, (newip & 0xff00) >> 8, (newip & 0xff));
			return true;
		}
		return false;
	}

	 /**
	  * The first octet is parsed as a long, so shifting values of 128 or more by 24 stays
	  * positive. Input with fewer than four parts throws ArrayIndexOutOfBoundsException, and
	  * non-numeric parts throw NumberFormatException.
	  */
	 static long getInt(String addr) {
		String[] ipm = addr.split("\\.");
		long ret = 0;
		ret += Long.parseLong(ipm[0]) << 24;
		ret += Integer.parseInt(ipm[1]) << 16;
		ret += Integer.parseInt(ipm[2]) << 8;
		ret += Integer.parseInt(ipm[3]);
		
		return ret;
	}
		
	public long getInt() {
		return getInt(mIp);
	}
}
