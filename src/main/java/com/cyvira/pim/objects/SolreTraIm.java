/*
 * Holds one instant-messaging address for backup: the address text, an int protocol code, an
 * optional custom protocol label, and a primary flag.
 */
package com.cyvira.pim.objects;

public class SolreTraIm {
    // Im Address.
    private String data;
    // label of a custom IM protocol.
    private String customProtocolLabel;
    // addr type of im.
    private int protocol;
    private boolean isPrimary;

    public SolreTraIm() {
    }

    public SolreTraIm(int protocol, String data, String label, boolean isPrimary) {
        this.protocol = protocol;
        this.data = data;
        this.customProtocolLabel = label;
        this.isPrimary = isPrimary;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCustomProtocolLabel() {
        return customProtocolLabel;
    }

    public void setCustomProtocolLabel(String customProtocolLabel) {
        this.customProtocolLabel = customProtocolLabel;
    }


	public boolean isPrimary() {
		return isPrimary;
	}

	/**
	 * Takes an int flag: 0 gives false, and any other value, such as 1 or -1, gives true. The
	 * four-argument constructor takes a boolean instead.
	 */
	public void setPrimary(int primary) {
		if (primary == 0)
			this.isPrimary = false;
		else
			this.isPrimary = true;
	}

}
