/*
 * Holds the meter's settings in public fields with only the implicit constructor. A new instance
 * has null strings and zero ints until getMeterInfo fills it.
 */
package _dasPackage;

/**
 * Meter information struct: the meter_info block of the meter configuration file.
 */
public class MeterInfo {
	public String meter_id;
	public String version;
	public String host_name;
	public String hardware_id;
	public String domain_name;
	public String ip_address;
	public String netmask;
	public String gateway_ip;
	public String primary_dns_ip;
	public String secondary_dns_ip;
	public String tertiary_dns_ip;
	public String http_proxy_url;
	/**
	 * Stays at 0 when not set, so the example would print a proxy of the form "url:0".
	 */
	public int http_proxy_port;
	public String http_proxy_login;
	public String http_proxy_passwd;
	public String time_server_ip;
	public String meter_contact_email;
	public String dest_url;
	public String human_meter_reader_flag;
	public int transportor_protocol;
	public String smtp_subject;
	public String smtp_host;
	public String smtp_address;
	public String smtp_mx_domain;
	public String smtp_sender;
}
