/*
 * Logs each HTTP request twice when the LOG_REQUEST_FLAG config value is Y, which is the default
 * when it is unset. preHandle writes the client address and full URL, plus a fresh jesRequestId
 * that it also stores as a request attribute. afterCompletion reads that attribute back so both
 * JSON log lines share the id. It adds the upload flag and the body or parameters, and for
 * resolved multipart requests it copies every uploaded file into a dated directory whose file
 * names carry the same id.
 */
package jes.ioc.s.sys;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.message.BasicNameValuePair;
import jes.ioc.web.i.JesInterceptor;
import jes.pub.runtime.JesConfig;
import jes.subsystem.web.RequestCachingRequestWrapper;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.StringUtil;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.ModelAndView;

@Service
public class RequestDebugInterceptor extends CommonsMultipartResolver implements JesInterceptor {

	/**
	 * Every JSON line from both phases goes through this one named logger, so the two records of a
	 * request can be matched by jesRequestId in its output.
	 */
	private static final Logger logger = Logger.getLogger("RequestDebugInterceptor__direct_append_to_db");

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		// The flag is read on every call, so changing LOG_REQUEST_FLAG takes effect on the next
		// request.
		if (StringUtil.isY(JesConfig.getConfigValue("LOG_REQUEST_FLAG", "Y"))) {
			Map<String, Object> requestInfo = new LinkedHashMap<String, Object>();
			requestInfo.put("client", request.getRemoteAddr());
			requestInfo.put("pre-url", StringUtil.isBlank(request.getQueryString()) ? request.getRequestURL().toString()
							: request.getRequestURL().toString() + "?" + request.getQueryString());
			// The id is stored on the request so that afterCompletion, and the upload file names,
			// reuse this same value.
			String jesRequestId = StringUtil.getUUID();
			request.setAttribute("jesRequestId", jesRequestId);
			requestInfo.put("jesRequestId", jesRequestId);
			logger.warn(StringUtil.jsonFromObject(requestInfo));
		}
		// Always returns true, so logging never blocks the handler chain.
		return true;
	}

	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
	}

	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		// Any failure while collecting details is logged and swallowed, so logging cannot change
		// how the request completes.
		if (StringUtil.isY(JesConfig.getConfigValue("LOG_REQUEST_FLAG", "Y"))) {
			try {
				logRequestInfo(request, handler);
			} catch (Exception e) {
				logger.error("获取请求信息失败", e);
			}
		}
	}
	
	/**
	 * Strips any client path with either separator: "C:\\docs\\a.txt" gives idx 7 and returns
	 * "a.txt", and "a.txt" gives idx -1 and returns the whole name. Null is passed through.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return name;
		}
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}

	/**
	 * Only feeds the logged isUpload flag; it matches "multipart" anywhere in the content type.
	 */
	private boolean isFileUpload(HttpServletRequest request) {
		String contentType = request.getContentType();
		return StringUtil.isNotBlank(contentType) && contentType.contains("multipart");
	}

	private void logRequestInfo(HttpServletRequest request, Object handler) {
		Map<String, Object> requestInfo = new LinkedHashMap<String, Object>();
		requestInfo.put("client", request.getRemoteAddr());
		requestInfo.put("after-url", StringUtil.isBlank(request.getQueryString()) ? request.getRequestURL().toString()
						: request.getRequestURL().toString() + "?" + request.getQueryString());
		// Set by preHandle under the same flag check, so it pairs this record with the earlier
		// one.
		String jesRequestId = (String) request.getAttribute("jesRequestId");
		requestInfo.put("jesRequestId", jesRequestId);
		
		boolean fileUpload = isFileUpload(request);
		requestInfo.put("isUpload", fileUpload);
		//如果是文件上传请求
		if(request != null && ServletFileUpload.isMultipartContent(request)) {
			try {
				// 如果解析出来是MultipartHttpServletRequest 继续进行文件日志记录
				if (request instanceof MultipartHttpServletRequest) {
					MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
					MultiValueMap<String,MultipartFile> multiValueMap = multipartHttpServletRequest.getMultiFileMap();
					// One directory per day under the user dir, created on first use with any
					// missing parents.
					String jesUploadPath = FileUtil.getJesUserDir() + "/" + "jesUploadLog" + "/" + DateUtil.getToday();
					File f = new File(jesUploadPath);
					if (!f.exists()) {
						f.mkdirs();
					}
					//迭代每一个文件并记录日志
					for(Map.Entry<String, List<MultipartFile>> entry:multiValueMap.entrySet()){
						List<MultipartFile> files = entry.getValue();
						for (MultipartFile file : files) {
							// For id "abc" and an upload "C:\\x\\r.pdf" the saved name is
							// "abc_r.pdf".
							String fileName = jesRequestId + "_" + baseFileName(file.getOriginalFilename());
							String tmpFileName = "TMP_" + StringUtil.getUUID();
							byte[] bytes = file.getBytes();
							File tmpFile = new File(f, tmpFileName);
							
							// Bytes go to a random TMP_ name first and are renamed afterwards, so
							// a file under the final name only appears once its bytes are fully
							// written.
							FileUtil.writeByteArrayToFile(tmpFile, bytes);
							tmpFile.renameTo(new File(f, fileName));
						}
					}
				}
			} catch (Throwable e) {
				// Throwable is caught so a failed file copy still lets the request line below be
				// logged.
				logger.error("记录上传文件日志错误！", e);
			}
		}
		
		requestInfo.put("paramsInfo", getRequestBody(request, handler));
		logger.warn(StringUtil.jsonFromObject(requestInfo));
	}
	
	/**
	 * 读取冲缓存中的请求体
	 */
	private Object getRequestBody(HttpServletRequest request, Object handler) {
		// Stays "" when the cached body is empty and the declared length is not positive, for
		// example -1 for an unknown length.
		String payload = "";
		RequestCachingRequestWrapper wrapper;
		// A request that is not the caching wrapper fails this cast and falls back to the
		// parameter list instead of a raw body.
		try {
			wrapper = (RequestCachingRequestWrapper) request;
		} catch (Exception e) {
			return getStandParamsInfo(request);
		}
		// Decodes with the request's own character encoding; an unsupported encoding logs
		// "[unknown]" rather than failing.
		byte[] buf = wrapper.toByteArray();
		if (buf.length > 0) {
			try {
				payload = new String(buf, 0, buf.length, wrapper.getCharacterEncoding());
			} catch (UnsupportedEncodingException e) {
				payload = "[unknown]";
			}
		}
		// A declared body that left nothing in the cache, such as a form already read as
		// parameters, is logged as the parameter list instead of "".
		if (request.getContentLength() > 0) {
			if ("".equals(payload)) {
				return getStandParamsInfo(request);
			}
		}
		return payload;
	}

	private Object getStandParamsInfo(HttpServletRequest request) {
		List<String> result = new ArrayList<String>();
		Map<String, String[]> params = request.getParameterMap();
		for (Map.Entry<String, String[]> entry : params.entrySet()) {
			String key = entry.getKey();
			// Multi-valued parameters keep all values, so id={"1","2"} is logged as "id=[1, 2]".
			String value = entry.getValue() == null ? ""
					: Arrays.toString(entry.getValue());
			result.add(new BasicNameValuePair(key, value).toString());
		}
		return result;
	}

}
