/*
 * Stand-in for another module's audit trail of forced updates (that module is missing). The project
 * post-save hands it the project code and maps of the values it wrote, in threes: the PROJECT
 * columns, then the PROJ_TASK rows and the PROJ_TASK_RES rows (each keyed "projCode-lineNo", a
 * map of columns). Each value becomes a row of FORCED_UPD_AUDIT, on its own connection.
 */
package ibase.webitm.ejb.ptr;

import ibase.system.config.ConnDriver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ForcedUpdAuditTrail
{
	private static final String[] TABLES = { "PROJECT", "PROJ_TASK", "PROJ_TASK_RES" };

	public ForcedUpdAuditTrail(String projCode, ArrayList<?> changes) throws SQLException
	{
		try (Connection conn = new ConnDriver().getConnectDB("DriverITM");
				PreparedStatement pstmt = conn.prepareStatement(
						"INSERT INTO FORCED_UPD_AUDIT (PROJ_CODE, TABLE_NAME, REF_KEY, FIELD_NAME, FIELD_VALUE) VALUES (?, ?, ?, ?, ?)"))
		{
			for (int i = 0; i < changes.size(); i++)
			{
				Map<?, ?> rows = i % 3 == 0 ? Collections.singletonMap(projCode, changes.get(i)) : (Map<?, ?>) changes.get(i);
				for (Map.Entry<?, ?> row : rows.entrySet())
				{
					for (Map.Entry<?, ?> field : ((Map<?, ?>) row.getValue()).entrySet())
					{
						pstmt.setString(1, projCode);
						pstmt.setString(2, TABLES[i % 3]);
						pstmt.setString(3, String.valueOf(row.getKey()));
						pstmt.setString(4, String.valueOf(field.getKey()));
						pstmt.setString(5, String.valueOf(field.getValue()));
						pstmt.executeUpdate();
					}
				}
			}
		}
	}
}
