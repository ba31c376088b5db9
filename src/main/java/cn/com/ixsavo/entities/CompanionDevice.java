/*
 * Value object for one set-top box. The remote panels write port and paramname into it before each
 * command, and pairing code reads cid and key from it. It is Serializable, so the whole object can
 * be passed in a fragment's arguments.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A set-top box the phone talks to: its address, identity, pairing cid and key, and the name of
 * the parameter the next command carries.
 */
public class CompanionDevice implements Serializable {
	private static final long serialVersionUID = 7415523603271988934L;
	private String ip;
	/**
	 * The port is kept as text, e.g. "53208" as the remote panels set it.
	 */
	private String port;
	private String usn;
	private String cid;
	private String key;
	private String name;
	private String api;
	private String seq;
	private String paramname;
	/**
	 * This class has no setter for parammap, so on a newly built instance getParammap returns
	 * null.
	 */
	private HashMap<String, Object> parammap;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsn() {
		return usn;
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getParamname() {
		return paramname;
	}

	public void setParamname(String paramname) {
		this.paramname = paramname;
	}

	public HashMap<String, Object> getParammap() {
		return parammap;
	}

}
