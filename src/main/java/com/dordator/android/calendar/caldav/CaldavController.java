/*
 * Talks to a CalDAV server through Apache HttpClient: the constructor sets up a pooled client,
 * credentials for the URL's host and a target host, and each public method sends a PROPFIND or
 * REPORT with a fixed XML body. The response status is checked, the body is streamed into a SAX
 * handler, and that handler's collected field is returned. The calls chain: getUserPrincipal finds
 * the principal from the base URL, getCalendarHomes takes that principal to find the home set,
 * getCalendarsFromSet lists the calendars there, getCalendarEvents asks for the etags of a
 * calendar's members, and getEvents fetches those events in one multiget REPORT. Every request
 * shares one HttpContext and the preemptive-auth interceptor, which carries the last auth scheme
 * and scope from one request to the next.
 */
package com.dordator.android.calendar.caldav;

import com.dordator.android.calendar.caldav.http.HttpPropFind;
import com.dordator.android.calendar.caldav.http.HttpReport;
import com.dordator.android.calendar.caldav.model.CalendarEvent;
import com.dordator.android.calendar.caldav.model.DavCalendar;
import com.dordator.android.calendar.caldav.xml.CalendarEventHandler;
import com.dordator.android.calendar.caldav.xml.CalendarHomeSetHandler;
import com.dordator.android.calendar.caldav.xml.CalendarListHandler;
import com.dordator.android.calendar.caldav.xml.EventHandler;
import com.dordator.android.calendar.caldav.xml.UserPrincipleHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CaldavController
{

	static final String TAG = CaldavController.class.getSimpleName();

	private static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	// get user principal
	private static final String PROPFIND_USER_PRINCIPAL = XML_VERSION + "<d:propfind xmlns:d=\"DAV:\">" + "<d:prop>"
			+ "<d:current-user-principal />" + "<d:principal-URL />" + "</d:prop>" + "</d:propfind>";

	// get calendar home
	private static final String PROPFIND_CALENDAR_HOME_SET = XML_VERSION + "<d:propfind xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\">" + "<d:prop>" + "<c:calendar-home-set/>" + "</d:prop>"
			+ "</d:propfind>";

	// get calendar list
	private static final String PROPFIND_CALENDER_LIST = XML_VERSION + "<d:propfind xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\" xmlns:cs=\"http://calendarserver.org/ns/\" xmlns:ic=\"http://apple.com/ns/ical/\">"
			+ "<d:prop>" + "<d:displayname />" + "<d:resourcetype />" + "<ic:calendar-color />" + "<cs:getctag />" + "</d:prop>" + "</d:propfind>";

	// get event list
	private static final String PROPFIND_CALENDER_EVENTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<D:propfind xmlns:D=\"DAV:\">" + "<D:prop>"
			+ "<D:getetag/>" + "</D:prop>" + "</D:propfind>";

	// get event
	private static final String EVENT_DATA = XML_VERSION + "<C:calendar-multiget xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\">" + "<D:prop>"
			+ "<D:getetag />" + "<C:calendar-data />" + "</D:prop>" + "%s" + "</C:calendar-multiget>";

	/**
	 * Set by the constructor, so each instance keeps its own host and client. createReportRequest
	 * also reads this field.
	 */
	private HttpHost targetHost;

	/**
	 * Built by getHttpClient and then cast to AbstractHttpClient in the constructor, so an
	 * override of getHttpClient must return that type or construction fails with
	 * ClassCastException.
	 */
	private HttpClient httpClient;

	/**
	 * Passed to every execute call, so each request finds the same credentials provider.
	 */
	private HttpContext mContext = null;

	/**
	 * Written and read only by preemptiveAuth, and null until some request has gone out with an
	 * auth scheme set.
	 */
	private AuthState mLastAuthState = null;
	private AuthScope mLastAuthScope = null;

	/**
	 * Base URL: test and getUserPrincipal send their requests here, and its host scopes the
	 * credentials.
	 */
	private URL url;

	public CaldavController(String userinfo, String password, String hosturl) throws MalformedURLException
	{
		// A malformed hosturl throws here, before any client is built.
		url = new URL(hosturl);
		httpClient = getHttpClient();

		UsernamePasswordCredentials auth = new UsernamePasswordCredentials(userinfo, password);

		// Port -1 matches any port, so the credentials apply to every port on this host.
		AuthScope authScope = new AuthScope(url.getHost(), -1);

		((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(authScope, auth);

		mContext = new BasicHttpContext();

		// Requests executed with mContext look up credentials through this provider.
		mContext.setAttribute(ClientContext.CREDS_PROVIDER, ((AbstractHttpClient) httpClient).getCredentialsProvider());

		((AbstractHttpClient) httpClient).addRequestInterceptor(preemptiveAuth, 0);

		// Defaults cover protocols other than http and https, which end up as plain http on port
		// 80.
		int port = 80;
		String scheme = "http";

		if (url.getProtocol().equalsIgnoreCase("https"))
		{
			scheme = "https";
			port = url.getPort() == -1 ? 443 : url.getPort();
		}

		if (url.getProtocol().equalsIgnoreCase("http"))
		{
			scheme = "http";
			port = url.getPort() == -1 ? 80 : url.getPort();
		}

		targetHost = new HttpHost(url.getHost(), port, scheme);

	}

	/**
	 * Pools up to 30 connections in total and 30 per route, thread-safely, over HTTP/1.1.
	 */
	protected HttpClient getHttpClient()
	{

		HttpParams httpParams = new BasicHttpParams();

		ConnManagerParams.setMaxTotalConnections(httpParams, 30);

		ConnPerRoute maxConnPerHost = new ConnPerRouteBean(30);

		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, maxConnPerHost);

		// With expect-continue off, request bodies are sent at once instead of waiting for a 100
		// Continue reply.
		httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		return new DefaultHttpClient(manager, httpParams);
	}

	/**
	 * The Host header carries host and port, such as "example.org:443"; Depth 0 asks only about
	 * the resource itself, while 1 also covers its direct children.
	 */
	private HttpPropFind createPropFindRequest(URI url, String body, int depth)
	{
		HttpPropFind httpPropFind = new HttpPropFind();

		httpPropFind.setURI(url);
		httpPropFind.setHeader("Host", targetHost.getHostName() + ":" + targetHost.getPort());
		httpPropFind.setHeader("Depth", Integer.toString(depth));
		httpPropFind.setHeader("Content-Type", "application/xml;charset=\"UTF-8\"");

		try
		{
			httpPropFind.setEntity(new StringEntity(body, "UTF-8"));
		}
		catch (java.nio.charset.UnsupportedCharsetException e)
		{
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new AssertionError("UTF-8 is unknown");
		}

		return httpPropFind;
	}

	/**
	 * Uses the same headers and UTF-8 body encoding as createPropFindRequest, only with the REPORT
	 * method.
	 */
	private HttpReport createReportRequest(URI url, String body, int depth)
	{
		HttpReport httpReport = new HttpReport();

		httpReport.setURI(url);

		httpReport.setHeader("Host", targetHost.getHostName() + ":" + targetHost.getPort());
		httpReport.setHeader("Depth", Integer.toString(depth));
		httpReport.setHeader("Content-Type", "application/xml;charset=\"UTF-8\"");

		try
		{
			httpReport.setEntity(new StringEntity(body, "UTF-8"));
		}
		catch (java.nio.charset.UnsupportedCharsetException e)
		{
			throw new AssertionError("UTF-8 is unknown");
		}

		return httpReport;
	}

	/**
	 * Sends the calendar-list PROPFIND to the base URL with depth 1 and returns the raw response
	 * body as text, without parsing it.
	 */
	public String test() throws IOException, URISyntaxException, AuthenticationException
	{

		HttpPropFind httpPropFind = createPropFindRequest(url.toURI(), PROPFIND_CALENDER_LIST, 1);

		HttpResponse response = httpClient.execute(targetHost, httpPropFind, mContext);

		response.getStatusLine().getStatusCode();

		checkStatus(response);

		return inputStreamToString(response.getEntity().getContent());
	}

	public URI getUserPrincipal() throws IOException, URISyntaxException, AuthenticationException
	{
		URI url = this.url.toURI();

		HttpPropFind httpPropFind = createPropFindRequest(url, PROPFIND_USER_PRINCIPAL, 0);

		HttpResponse response = httpClient.execute(targetHost, httpPropFind, mContext);

		int responseCode = response.getStatusLine().getStatusCode();

		checkStatus(response);

		UserPrincipleHandler userPrincipleHandler = new UserPrincipleHandler();
		try
		{
			parseXML(response, userPrincipleHandler);
			String href = userPrincipleHandler.currentUserPrincipal;
			return url.resolve(new URI(href));

		}
		catch (CaldavProtocolException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The home-set href is resolved against principalURI, so that URI should be absolute. A parse
	 * failure yields null.
	 */
	public URI getCalendarHomes(URI principalURI) throws IOException, URISyntaxException, AuthenticationException
	{

		HttpPropFind httpPropFind = createPropFindRequest(principalURI, PROPFIND_CALENDAR_HOME_SET, 0);

		HttpResponse response = httpClient.execute(targetHost, httpPropFind, mContext);

		checkStatus(response);

		CalendarHomeSetHandler calendarHomeSetHandler = new CalendarHomeSetHandler();

		try
		{
			parseXML(response, calendarHomeSetHandler);
			String href = calendarHomeSetHandler.href;
			return principalURI.resolve(new URI(href));
		}
		catch (CaldavProtocolException e)
		{
			e.printStackTrace();
		}
		return null;

	}


	/**
	 * Depth 1 makes the server report each child of the set; the handler receives the set URI
	 * along with the response.
	 */
	public List<DavCalendar> getCalendarsFromSet(URI calendarSet) throws IOException, URISyntaxException, AuthenticationException
	{

		HttpPropFind httpPropFind = createPropFindRequest(calendarSet, PROPFIND_CALENDER_LIST, 1);

		HttpResponse response = httpClient.execute(targetHost, httpPropFind, mContext);

		checkStatus(response);

		CalendarListHandler calendarListHandler = new CalendarListHandler(calendarSet);

		try
		{
			parseXML(response, calendarListHandler);
			return calendarListHandler.calendarList;

		}
		catch (CaldavProtocolException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends a depth-1 PROPFIND for getetag on the calendar and returns the list collected by the
	 * handler, or null if parsing fails.
	 */
	public List<CalendarEvent> getCalendarEvents(URI calendarURL) throws IOException, URISyntaxException, AuthenticationException
	{

		HttpPropFind httpPropFind = createPropFindRequest(calendarURL, PROPFIND_CALENDER_EVENTS, 1);

		HttpResponse response = httpClient.execute(targetHost, httpPropFind, mContext);

		checkStatus(response);

		CalendarEventHandler calendarEventHandler = new CalendarEventHandler(calendarURL);

		try
		{
			parseXML(response, calendarEventHandler);
			return calendarEventHandler.eventList;

		}
		catch (CaldavProtocolException e)
		{
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * Sends one multiget REPORT for all events passed in, so the server answers them together.
	 */
	public List<CalendarEvent> getEvents(URI calendarURL, List<CalendarEvent> events) throws IOException, URISyntaxException, AuthenticationException
	{
		String hrefs = "";



		for (CalendarEvent eventInfo : events)
		{
			// Events without a uri are left out; if none remain, the multiget is sent with no href
			// elements.
			if (eventInfo.uri == null)
				continue;
			String href = "<D:href>" + eventInfo.uri.toString() + "</D:href>";
			hrefs += href;

		}
		// For two events at /cal/a.ics and /cal/b.ics, the %s becomes
		// "<D:href>/cal/a.ics</D:href><D:href>/cal/b.ics</D:href>".
		String body = String.format(EVENT_DATA, hrefs);


		HttpReport httpReport = createReportRequest(calendarURL, body, 1);

		HttpResponse resp = httpClient.execute(targetHost, httpReport, mContext);

		checkStatus(resp);

		EventHandler eventHandler = new EventHandler(calendarURL);

		try
		{
			parseXML(resp, eventHandler);
			return eventHandler.eventList;

		}
		catch (CaldavProtocolException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, then decodes all the bytes as UTF-8 at
	 * once, so a multi-byte character split across chunks still decodes correctly. The stream is
	 * not closed here.
	 */
	private String inputStreamToString(InputStream is) throws IOException
	{
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read = 0;
		while ((read = is.read(bytes)) != -1)
		{
			baos.write(bytes, 0, read);
		}

		return baos.toString("UTF-8");
	}

	/**
	 * Responses 200, 201, 204 and 207 pass, and so do 409 and 412, leaving the body for the
	 * caller. A 401 throws AuthenticationException, a 404 throws FileNotFoundException, and any
	 * other code, such as 500, throws ClientProtocolException("StatusCode: 500").
	 */
	private void checkStatus(HttpResponse response) throws AuthenticationException, FileNotFoundException, ClientProtocolException
	{
		final int code = response.getStatusLine().getStatusCode();
		switch (code)
		{
			case HttpStatus.SC_OK:
			case HttpStatus.SC_CREATED:
				break;
			case HttpStatus.SC_MULTI_STATUS:
			case HttpStatus.SC_NO_CONTENT:
				break; // webdav
			case HttpStatus.SC_UNAUTHORIZED:
				// The body is consumed before each throw so the pooled connection can be released.
				discardEntity(response);
				throw new AuthenticationException();
			case HttpStatus.SC_NOT_FOUND:
				discardEntity(response);
				throw new FileNotFoundException();

			case HttpStatus.SC_CONFLICT:
			case HttpStatus.SC_PRECONDITION_FAILED:
				break;
			default:
				discardEntity(response);
				throw new ClientProtocolException("StatusCode: " + code);
		}
	}

	/**
	 * Any IOException while draining is ignored, because each caller throws its own exception
	 * right afterwards.
	 */
	private static void discardEntity(HttpResponse response)
	{
		try
		{
			EntityUtils.consume(response.getEntity());
		}
		catch (IOException e)
		{
			// nothing more to release
		}
	}

	/**
	 * A new factory and reader are made for each call. SAXException and IllegalStateException
	 * become CaldavProtocolException, which the public methods turn into a null result, and the
	 * content stream is closed in every case.
	 */
	private void parseXML(HttpResponse response, ContentHandler contentHandler) throws IOException, CaldavProtocolException
	{
		InputStream content = response.getEntity().getContent();


		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// Runs before parse so the features apply to this document.
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(contentHandler);
			xmlReader.parse(new InputSource(content));
		}
		catch (ParserConfigurationException e)
		{
			throw new AssertionError("ParserConfigurationException " + e.getMessage());
		}
		catch (IllegalStateException e)
		{
			throw new CaldavProtocolException(e.getMessage());
		}
		catch (SAXException e)
		{
			throw new CaldavProtocolException(e.getMessage());
		}
		finally
		{
			content.close();
		}
	}

	// Turn off external entity resolution where the parser supports it
	private static void disableExternalEntities(XMLReader xmlReader)
	{
		// Each feature is set in its own try, so if the parser lacks the first one, the second is
		// still tried.
		try
		{
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (SAXException e)
		{
			// feature not supported by this parser
		}
		try
		{
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			// feature not supported by this parser
		}
	}

	/**
	 * When the request's auth state has no scheme, the scheme, credentials and scope saved earlier
	 * are copied in; when it already has a scheme, that state and any non-null scope are saved for
	 * later requests. Nothing is copied until a request has gone out with a scheme set.
	 */
	HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor()
	{

		public void process(HttpRequest request, HttpContext context) throws HttpException, IOException
		{

			// The client puts this attribute into the context during execution; the code assumes
			// it is present.
			AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);

			// If no auth scheme available yet, try to initialize it
			// preemptively
			if (authState.getAuthScheme() == null)
			{

				if (mLastAuthState != null)
				{
					authState.setAuthScheme(mLastAuthState.getAuthScheme());
					authState.setCredentials(mLastAuthState.getCredentials());
				}

				if (mLastAuthScope != null)
				{
					authState.setAuthScope(mLastAuthScope);
				}

			}
			else
			{
				// Store last auth scheme (for reuse) and scope
				mLastAuthState = authState;
				if (authState.getAuthScope() != null)
				{
					mLastAuthScope = authState.getAuthScope();
				}
			}

		}
	};

}
