package com.talrator.billing;

/**
 * Class for adding payment data to billing.
 */
public class PaymentData {
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * setters.
	 */
	String biller;
	String client_id;
	String receipt;
	String android_id;
	String billing_point;
	/**
	 * The amount is in fen, hundredths of a yuan, held as a whole number. For example, 2000 means
	 * 20 yuan and 1 means 0.01 yuan.
	 */
	int amount_fen;
	/**
	 * The source timestamp is kept as text exactly as received, with no parsing or format check.
	 */
	String source_created_at;
	String app;
	String cp_id;
	/**
	 * Despite its name, the installation ID is stored as a String, not a number.
	 */
	String installation_long;
	String channel_id;
	String source;
	String cp_custom_id;
	String cp_extra_info;
	
	/**
	 * The payload is not set by the constructor and stays null until setPayload is called.
	 */
	Object payload;
	
	/**
	 * Fully featured constructor for Payment data.
	 * @param biller Payment Provider, Biller that is performing payment
	 * @param client_id Client Identificator for tracking user
	 * @param receipt receipt data that is necessary for third party verification
	 * @param android_id Android ID
	 * @param billing_point Billing Index or Payment Stage ID as CP-side specified point for itemizing payment
	 * @param amount_fen Amount of receipt in Fen (Yuan cents). e.g. 100 for Yuan1 receipt, 2000 for Yuan 20 etc.
	 * @param source_created_at Timestamp at receipt origin (Billing Service / Payment Gateway)
	 * @param app Unique Application Name on Channel, e.g. "18-samplegame"
	 * @param cp_id Provider of purchased item  e.g. "008"
	 * @param installation_long Installation ID
	 * @param channel_id Server Channel e.g. "gm"
	 * @param source Payment source
	 * @param cp_custom_id Specify transaction specific tag for CP, e.g. Server ID.
	 * @param cp_extra_info Any data that should be binded to the transaction for record keeping.
	 */
	public PaymentData(String biller,
			String client_id,
			String receipt,
			String android_id,
			String billing_point,
			int amount_fen,
			String source_created_at,
			String app,
			String cp_id,
			String installation_long,
			String channel_id,
			String source,
			String cp_custom_id,
			String cp_extra_info) {
		// The constructor stores every value as given. Nothing is validated, and null values are
		// kept as null.
		super();
		this.biller = biller;
		this.client_id = client_id;
		this.receipt = receipt;
		this.android_id = android_id;
		this.billing_point = billing_point;
		this.amount_fen = amount_fen;
		this.source_created_at = source_created_at;
		this.app = app;
		this.cp_id = cp_id;
		this.installation_long = installation_long;
		this.channel_id = channel_id;
		this.source = source;
		this.cp_custom_id = cp_custom_id;
		this.cp_extra_info = cp_extra_info;
	}
	
	
	/**
	 * Payment Provider, Biller that is performing payment
	 * @return current biller
	 */
	public String getBiller() {
		return biller;
	}
	/**
	 * Payment Provider, Biller that is performing payment
	 * @param biller the biller to set
	 */
	public void setBiller(String biller) {
		this.biller = biller;
	}
	/**
	 * Client Identificator for tracking user
	 * @return the client_id
	 */
	public String getClient_id() {
		return client_id;
	}
	/**
	 * Client Identificator for tracking user
	 * @param client_id the client_id to set
	 */
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	/**
	 * receipt data that is necessary for third party verification
	 * @return the receipt
	 */
	public String getReceipt() {
		return receipt;
	}
	/**
	 * receipt data that is necessary for third party verification
	 * @param receipt
	 */
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	/**
	 * Android ID
	 * @return the android_id
	 */
	public String getAndroid_id() {
		return android_id;
	}
	/**
	 * Android ID
	 * @param android_id
	 */
	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}
	/**
	 * Billing Index or Payment Stage ID as CP-side specified point for itemizing payment
	 * @return the billing_point
	 */
	public String getBilling_point() {
		return billing_point;
	}
	/**
	 * Billing Index or Payment Stage ID as CP-side specified point for itemizing payment
	 * @param billing_point
	 */
	public void setBilling_point(String billing_point) {
		this.billing_point = billing_point;
	}
	/**
	 * Amount of receipt in Fen (Yuan cents). e.g. 100 for Yuan1 receipt, 2000 for Yuan 20 etc.
	 * @return the amount_fen
	 */
	public int getAmount_fen() {
		return amount_fen;
	}
	/**
	 * Amount of receipt in Fen (Yuan cents). e.g. 100 for Yuan1 receipt, 2000 for Yuan 20 etc.
	 * @param amount_fen
	 */
	public void setAmount_fen(int amount_fen) {
		this.amount_fen = amount_fen;
	}
	/**
	 * Timestamp at receipt origin (Billing Service / Payment Gateway)
	 * @return the source_created_at
	 */
	public String getSource_created_at() {
		return source_created_at;
	}
	/**
	 * Timestamp at receipt origin (Billing Service / Payment Gateway)
	 * @param source_created_at
	 */
	public void setSource_created_at(String source_created_at) {
		this.source_created_at = source_created_at;
	}
	/**
	 * Unique Application Name on Channel, e.g. "18-samplegame"
	 * @return the app
	 */
	public String getApp() {
		return app;
	}
	/**
	 * Unique Application Name on Channel, e.g. "18-samplegame"
	 * @param app
	 */
	public void setApp(String app) {
		this.app = app;
	}
	/**
	 * Provider of purchased item  e.g. "008"
	 * @return the cp_id
	 */
	public String getCp_id() {
		return cp_id;
	}
	/**
	 * Provider of purchased item  e.g. "008"
	 * @param cp_id
	 */
	public void setCp_id(String cp_id) {
		this.cp_id = cp_id;
	}
	/**
	 * Installation ID
	 * @return the installation_long
	 */
	public String getInstallation_long() {
		return installation_long;
	}
	/**
	 * Installation ID
	 * @param installation_long
	 */
	public void setInstallation_long(String installation_long) {
		this.installation_long = installation_long;
	}
	/**
	 * Server Channel e.g. "gm"
	 * @return the channel_id
	 */
	public String getChannel_id() {
		return channel_id;
	}
	/**
	 * Server Channel e.g. "gm"
	 * @param channel_id
	 */
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	/**
	 * Payment source
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * Payment source
	 * @param source
	 */
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * Specify transaction specific tag for CP, e.g. Server ID.
	 * @return the cp_custom_id
	 */
	public String getCp_custom_id() {
		return cp_custom_id;
	}
	/**
	 * Specify transaction specific tag for CP, e.g. Server ID.
	 * @param cp_custom_id
	 */
	public void setCp_custom_id(String cp_custom_id) {
		this.cp_custom_id = cp_custom_id;
	}
	/**
	 * Any data that should be binded to the transaction for record keeping.
	 * @return the cp_extra_info
	 */
	public String getCp_extra_info() {
		return cp_extra_info;
	}
	/**
	 * Any data that should be binded to the transaction for record keeping.
	 * @param cp_extra_info
	 */
	public void setCp_extra_info(String cp_extra_info) {
		this.cp_extra_info = cp_extra_info;
	}


	/**
	 * Optional Payment Response Object 
	 * 
	 * @return object or null if not set
	 */
	public Object getPayload() {
		// The payload is an untyped object. Callers must know the concrete type the biller stored
		// before casting it.
		return payload;
	}

	
	/**
	 * Optional setter for adding any Payment Response Object to payment.
	 * @param payload
	 */
	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
