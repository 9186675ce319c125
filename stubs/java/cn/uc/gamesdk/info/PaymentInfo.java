package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK (not the real SDK): what a payment asks for. */
public class PaymentInfo {
	private String customInfo;
	private int serverId;
	private String roleId;
	private float amount;

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return amount + " (" + customInfo + ", server " + serverId + ", role " + roleId + ")";
	}
}
