-- Generalised validation of the form w_expr_hdr, detail 1: a range (S), a range bounded by another
-- field (X), a code of GENCODES (M), a configured query with an input field and two expected
-- values (Q; the input's type comes from jboss/bin/metadata/expr_hdr21.xml), and a field that
-- may not be blank.
INSERT INTO GENMST (MOD_NAME, FLD_NAME, VAL_TYPE, FLD_MIN, SQL_INPUT, FLD_MAX, ERROR_CD, BLANK_OPT) VALUES ('w_expr_hdr', 'quantity', 'S', '1', NULL, '1000', 'VTQTY1', 'N');
INSERT INTO GENMST (MOD_NAME, FLD_NAME, VAL_TYPE, FLD_MIN, SQL_INPUT, FLD_MAX, ERROR_CD, BLANK_OPT) VALUES ('w_expr_hdr', 'std_qty', 'X', '0', NULL, 'quantity', 'VTSTDQ1', 'N');
INSERT INTO GENMST (MOD_NAME, FLD_NAME, VAL_TYPE, FLD_MIN, SQL_INPUT, FLD_MAX, ERROR_CD, BLANK_OPT) VALUES ('w_expr_hdr', 'expr_type', 'M', NULL, NULL, NULL, 'VTTYPE1', 'N');
INSERT INTO GENMST (MOD_NAME, FLD_NAME, VAL_TYPE, FLD_MIN, SQL_INPUT, FLD_MAX, ERROR_CD, BLANK_OPT) VALUES ('w_expr_hdr', 'item_code', 'Q',
	'SELECT CAST(COUNT(*) AS NUMBER(10)), MAX(QC_REQD) FROM ITEM WHERE ITEM_CODE = ?', 'item_code', '1,Y', 'VTITEM1', 'N');
INSERT INTO GENMST (MOD_NAME, FLD_NAME, VAL_TYPE, FLD_MIN, SQL_INPUT, FLD_MAX, ERROR_CD, BLANK_OPT) VALUES ('w_expr_hdr', 'proj_code', NULL, NULL, NULL, NULL, 'VTPROJ1', 'Y');
INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR, ACTIVE) VALUES ('w_expr_hdr', 'expr_type', 'LAB', 'Laboratory', 'Y');
INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR, ACTIVE) VALUES ('w_expr_hdr', 'expr_type', 'PLT', 'Pilot plant', 'N');
INSERT INTO ITEM (ITEM_CODE, DESCR, QC_REQD) VALUES ('I01', 'Coated tablet', 'Y');
INSERT INTO ITEM (ITEM_CODE, DESCR, QC_REQD) VALUES ('I02', 'Granules', 'N');
