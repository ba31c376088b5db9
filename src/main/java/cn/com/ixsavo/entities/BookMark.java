/*
 * Pairs an asset id with a playback position, both kept as strings exactly as set, in a
 * serializable holder.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class BookMark implements Serializable{
	private static final long serialVersionUID = 1699989910590521587L;
	private String Assetid;
	private String Position;
	public String getAssetid() {
		return Assetid;
	}
	public void setAssetid(String assetid) {
		Assetid = assetid;
	}
	public String getPosition() {
		return Position;
	}
	public void setPosition(String position) {
		Position = position;
	}
	
}
