/*
 * Collects one request's network measurements for DoraemonUT.networkEvent: sent and received
 * bytes, declared and actual content length, elapsed time, HTTP status, error code and a request
 * id cut from the URL path. The constructor snapshots DoraemonUT's network and perf flags, and
 * those snapshots gate timing, byte counting and error updates for the object's life. Header sizes
 * are estimated by rebuilding the header text and counting its characters.
 */
package com.alibaba.doraemon.impl.statistics.ut;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 请求所需要的性能数据监控
 */
public class HttpTransportMetric {
	private String url;
	private long sendByteCount = 0;
	private long receiveByteCount = 0;
	/**
	 * -1 means no declared length; networkEvent reports cl and rl only when this is positive.
	 */
	public long receiveContentLength = -1;
	public long receiveRealyContentLength = 0;
	private long startTime = 0;//请求开始时间
	/**
	 * Defaults to "0", the same code as NetWorkCause.success.
	 */
	private String errorCode="0";//错误类型
	public int httpStatusCode = 0;

	private String rid = "501";//默认ID；

	private boolean isEvented=false; //网络请求UT上报
	private boolean isNetworkCommit = false; // 是否网络监控上报
	private boolean isPerf = false;// 是否性能上报

	public HttpTransportMetric() {
		// Flags are read once here, so later initLibConfig calls don't change an existing metric;
		// the clock starts only when both are on.
		isNetworkCommit = DoraemonUT.isNetworkCommitEvent();

		isPerf = DoraemonUT.isPerf();
		if (isNetworkCommit && isPerf) {
			startTime = new Date().getTime();
		}
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public long getTime() {
		// When some but not all declared content arrived, e.g. 600 of 1000 bytes, the error code
		// becomes connect_error_limited's code, even with network reporting off.
		if (receiveRealyContentLength > 0 && receiveRealyContentLength < receiveContentLength) {
			errorCode = NetWorkCause.connect_error_limited.toString();
		}
		return new Date().getTime() - startTime;
	}

	public void setNetWorkCause(NetWorkCause netWorkCause) {
		if (isNetworkCommit) {
			this.errorCode = netWorkCause.toString();
		}
	}

	public void setErrorCode(String errorCode) {
		if (isNetworkCommit) {
			this.errorCode = errorCode;
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		rid = url.substring(url.indexOf(".com/") + ".com/".length() - 1);
	}

	public long getSendByteCount() {
		return sendByteCount;
	}

	public long getReceiveByteCount() {
		// Each call adds receiveRealyContentLength to the total again, so read it once per report,
		// as networkEvent does.
		receiveByteCount += receiveRealyContentLength;
		return receiveByteCount;
	}

	public void addRequestLength(Map<String, List<String>> requestProperties, long bodyLength, String url, boolean hasOutput) {
		try {
			if (isNetworkCommit && isPerf) {
				// Adds the estimated header size plus the body length; an error while estimating
				// leaves the count unchanged.
				this.sendByteCount += countSendHeaderLength(requestProperties, bodyLength, url, hasOutput) + bodyLength;
			}
		} catch (Throwable e) {
			
		}

	}

	/**
	 * 将接收到的数据长度进行累加
	 * 
	 * @param headerFields
	 */
	public void addReceiveHeaderLength(Map<String, List<String>> headerFields) {
		try {
			if (isNetworkCommit && isPerf) {
				this.receiveByteCount += countReceiveHeaderLength(headerFields);
			}
		} catch (Throwable e) {
			
		}
	}

	/**
	 * 计算从服务端接收到的HTTP返回头所占流量
	 * 
	 * @param headerFields
	 */
	private long countReceiveHeaderLength(Map<String, List<String>> headerFields) {
		StringBuffer stringBuffer = new StringBuffer();
		// Keys containing "X-Android" are skipped, a null key adds only its values, and several
		// values are joined with no separator; e.g. {"Content-Type": ["text/html"]} gives
		// "Content-Type: text/html\r\n" plus the closing blank line, 27 characters.
		for (String key : headerFields.keySet()) {
			if (key != null && key.contains("X-Android")) {
				continue;
			}
			if (key != null) {
				stringBuffer.append(key).append(": ");
			}
			// 处理多个value情况
			List<String> values = headerFields.get(key);
			for (String value : values) {
				stringBuffer.append(value);
			}
			stringBuffer.append("\r\n");
		}
		// 计算最后一行
		stringBuffer.append("\r\n");
		return stringBuffer.length();
	}

	/**
	 * 计算请求头长度
	 * 
	 * @param bodySize
	 * @return
	 */
	private long countSendHeaderLength(Map<String, List<String>> requestProperties, long bodySize, String url, boolean hasOutput) {
		StringBuffer stringBuffer = new StringBuffer();
		// 第一行：如 POST /a/b HTTP/1.1
		if (hasOutput) {
			stringBuffer.append("POST ");
		} else {
			stringBuffer.append("GET ");
		}
		// The request line uses POST when there is a body and GET otherwise, followed by the path
		// after ".com"; these substrings line up only when the URL holds "://" and ".com/".
		String realUrl = url.substring(url.indexOf(".com/") + ".com/".length() - 1);

		stringBuffer.append(realUrl);
		stringBuffer.append(" HTTP/1.1").append("\r\n");

		// 统计所有key,value的值
		for (String key : requestProperties.keySet()) {
			if (key != null) {
				stringBuffer.append(key).append(": ");
			}
			// 处理多个value情况
			List<String> values = requestProperties.get(key);
			for (String value : values) {
				stringBuffer.append(value);
			}
			stringBuffer.append("\r\n");
		}

		// 添加默认的Host,Content-Length,Accept-Encoding,Connection
		String host = url.substring(url.indexOf("://") + "://".length(), url.indexOf(".com/") + ".com/".length() - 1);
		stringBuffer.append("Host: ").append(host).append("\r\n");
		if (hasOutput)
			stringBuffer.append("Content-Length: ").append(bodySize).append("\r\n");
		stringBuffer.append("Accept-Encoding: ").append("gzip").append("\r\n");
		stringBuffer.append("Connection: ").append("Keep-Alive").append("\r\n");
		// 最后+上【空行】
		stringBuffer.append("\r\n");
		// 接口返回的数据,body流量在输入流中统计
		return stringBuffer.length();
	}

	public boolean isEvented() {
		return isEvented;
	}

	public void setEvented(boolean isEvented) {
		this.isEvented = isEvented;
	}

	public boolean isNetworkCommit() {
		return isNetworkCommit;
	}

	public boolean isPerf() {
		return isPerf;
	}

}
