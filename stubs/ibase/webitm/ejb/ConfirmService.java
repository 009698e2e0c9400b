/*
 * Stand-in for the ERP host's web service that confirms a business object (the host is missing):
 * a plain HTTP endpoint on localhost taking the SOAP call gbf_post (component_name, tran_id,
 * xtra_params, forced_flag) that ConsumeOrdIssProcess posts to the URL in SYSTEM_EVENT_SERVICES.
 * The component is the one SYSTEM_EVENTS names for an object's pre_confirm event. The object's
 * header (CreateXmlObject.OBJECTS) is marked confirmed, and a consume issue's stock is posted: each
 * line's quantity leaves its stock row and that row's allocation, refused when the lot is short or
 * expired. The reply's return is the host's error reply: VTSUCC1 when confirmed; VTCONFIRM when
 * there is no unconfirmed object of that number; VTSTOCK1, its trace naming the line, when the
 * stock can't be posted. Nothing is changed unless it is confirmed.
 *   ConfirmService [port]   serves http://localhost:<port>/confirm until stopped (port 0: a free one)
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.sys_UTL.CommonFunctions;
import ibase.webitm.ejb.sys_UTL.CreateXmlObject;
import ibase.webitm.utility.GenericUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

public class ConfirmService
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://localhost:" + server.getAddress().getPort() + "/confirm");
	}

	/** Serves the endpoint at http://localhost:<port>/confirm; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/confirm", exchange -> {
			String reply;
			try
			{
				reply = confirm(exchange.getRequestBody());
			}
			catch (Exception e)
			{
				reply = GenericUtility.getInstance().createErrorString(e);
			}
			byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
					+ "<ns1:gbf_postResponse xmlns:ns1=\"http://NvoServiceurl.org\"><gbf_postReturn xsi:type=\"xsd:string\">"
					+ GenericUtility.escape(reply)
					+ "</gbf_postReturn></ns1:gbf_postResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String confirm(InputStream request) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document call = factory.newDocumentBuilder().parse(request);
		String tranId = param(call, "tran_id");
		String userId = GenericUtility.getInstance().getValueFromXTRA_PARAMS(param(call, "xtra_params"), "loginCode");
		ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
		try (Connection conn = new ConnDriver().getConnectDB("DriverITM"))
		{
			conn.setAutoCommit(false);
			String objName = "";
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT OBJ_NAME FROM SYSTEM_EVENTS WHERE COMP_NAME = ? AND EVENT_CODE = 'pre_confirm'"))
			{
				pstmt.setString(1, param(call, "component_name"));
				try (ResultSet rs = pstmt.executeQuery())
				{
					objName = rs.next() ? rs.getString(1) : "";
				}
			}
			String[] object = CreateXmlObject.OBJECTS.get(objName);
			int marked = 0;
			if (object != null)
			{
				try (PreparedStatement pstmt = conn.prepareStatement("UPDATE " + object[0] + " SET CONFIRMED = 'Y' WHERE " + object[1]
						+ " = ? AND NVL(CONFIRMED, 'N') = 'N'"))
				{
					pstmt.setString(1, tranId);
					marked = pstmt.executeUpdate();
				}
			}
			String refused = marked == 0 ? "" : objName.equals("consume_issue") ? postStock(tranId, conn) : "";
			if (marked == 0 || refused.length() > 0)
			{
				conn.rollback();
				return marked == 0 ? itmDBAccess.getErrorString("", "VTCONFIRM", userId, "", conn)
						: new CommonFunctions().updateMessageTrace(itmDBAccess.getErrorString("", "VTSTOCK1", userId, "", conn), refused);
			}
			conn.commit();
			return itmDBAccess.getErrorString("", "VTSUCC1", userId, "", conn);
		}
	}

	/** Takes each line of the issue out of its stock row; "" when done, else the line that can't be. */
	private static String postStock(String tranId, Connection conn) throws Exception
	{
		try (PreparedStatement lines = conn.prepareStatement("SELECT D.QUANTITY, H.SITE_CODE__REQ, D.ITEM_CODE, D.LOC_CODE, D.LOT_NO, D.LOT_SL "
				+ "FROM CONSUME_ISS_DET D, CONSUME_ISS H WHERE D.CONS_ISSUE = H.CONS_ISSUE AND H.CONS_ISSUE = ? ORDER BY D.LINE_NO");
				PreparedStatement post = conn.prepareStatement("UPDATE STOCK SET QUANTITY = QUANTITY - ?1, ALLOC_QTY = NVL(ALLOC_QTY, 0) - ?1 "
						+ "WHERE SITE_CODE = ?2 AND ITEM_CODE = ?3 AND LOC_CODE = ?4 AND LOT_NO = ?5 AND LOT_SL = ?6 AND QUANTITY >= ?1 "
						+ "AND (EXP_DATE IS NULL OR EXP_DATE >= CURRENT_DATE)"))
		{
			lines.setString(1, tranId);
			try (ResultSet rs = lines.executeQuery())
			{
				while (rs.next())
				{
					for (int col = 1; col <= 6; col++)
					{
						post.setObject(col, rs.getObject(col));
					}
					if (post.executeUpdate() == 0)
					{
						return "Stock short or expired: item " + rs.getString(3) + ", location " + rs.getString(4) + ", lot " + rs.getString(5)
								+ ", lot sl " + rs.getString(6) + ", quantity " + rs.getBigDecimal(1).stripTrailingZeros().toPlainString();
					}
				}
			}
		}
		return "";
	}

	private static String param(Document call, String name)
	{
		return call.getElementsByTagNameNS("*", name).item(0).getTextContent();
	}
}
