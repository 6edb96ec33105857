package at.asit.pruefdienst.verification.verifyclient.srbpdf;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request that only carries parameters, the fields read off a criminal-record PDF, for the
 * register API. Every other request method throws UnsupportedOperationException.
 */
public class DummyHttpServletRequest extends HttpServletRequestWrapper {

	private final Hashtable<String, Object> parameters;

	public DummyHttpServletRequest(Hashtable<String, Object> parameters) {
		super((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					throw new UnsupportedOperationException(method.getName());
				}));
		this.parameters = parameters;
	}

	/**
	 * The parameter's value as text, or null if there is none.
	 */
	@Override
	public String getParameter(String name) {
		Object value = parameters.get(name);
		return value == null ? null : value.toString();
	}
}
