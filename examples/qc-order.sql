-- Example rows for the QC order jobs (README, "QC order"): masters, two QC orders, and an
-- experiment whose two receipt lines need QC. Load with H2's RunScript from target/.
INSERT INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) VALUES
('VMSITE1', 'Invalid site', 'Site not found', 'E'), ('VMSITE', 'Site is blank', 'Enter a site', 'E'),
('VTINVBQTY', 'Quantity is blank', 'Enter a quantity', 'E'), ('VTINVSMPNO', 'Sample nos blank', 'Enter sample numbers', 'W'),
('VTINVBNO', 'Batch no blank', 'Enter a batch number', 'W'), ('VMITEM1', 'Invalid item', 'Item not found', 'E'),
('VMITEMCD1', 'Item is blank', 'Enter an item', 'E'), ('VMPROJ1', 'Invalid project', 'Project not found', 'E'),
('VTINVUNT', 'Invalid unit', 'Unit not in UOM', 'E'), ('VTINVUNT1', 'Unit is blank', 'Enter a unit', 'E'),
('VTINVDATE9', 'Start date blank', 'Enter a start date', 'E'), ('VTINVDATE2', 'Order date blank', 'Enter an order date', 'E'),
('VTINVQCTAB', 'Invalid QC table', 'QC table not found', 'E'), ('VTINVQCTB0', 'QC table blank', 'Enter a QC table', 'E'),
('VTINVEMP0', 'Invalid employee', 'Employee not found', 'E'), ('VTINVEMP1', 'Employee blank', 'Enter an employee', 'E'),
('VTINVLAB', 'Invalid lab', 'Lab not in GENCODES', 'E'), ('VTINVLAB0', 'Lab blank', 'Enter a lab', 'E'),
('VTINVSTG00', 'Invalid stage', 'Stage not in GENCODES', 'E'), ('VTINVSTG01', 'Stage blank', 'Enter a stage', 'E'),
('VTINVROUT0', 'Invalid route', 'Route not found', 'E'), ('VTSPEC1', 'Invalid spec', 'Spec not found', 'E'),
('VTSPEC2', 'Spec blank', 'Enter a spec', 'E'), ('VTINVSPCCD', 'First spec must be T0001', 'First row spec code', 'E'),
('VTCICONF1', 'Already confirmed', 'QC order is confirmed', 'E'), ('VTCANC7', 'Order cancelled', 'QC order is cancelled', 'E'),
('VTINVUNT01', 'Unit missing', 'QC order has no unit', 'E'), ('VTINVUNT02', 'Unit unknown', 'QC order unit not in UOM', 'E'),
('VTINVDET', 'No specs', 'QC order has no spec lines', 'E'), ('VTMAPRV2', 'QC order confirmed', 'Confirmed', 'I'),
('VTCANC2', 'Already cancelled', 'QC order is cancelled', 'E'), ('VTCLOSED', 'QC order cancelled', 'Cancelled', 'I'),
('VTMRCVD', 'Sample received', 'Received', 'I'), ('VTMRCVD1', 'Already received', 'Sample already received', 'E'),
('VTMRCVD2', 'Order cancelled', 'A cancelled order is not received', 'E'), ('VTGENTR', 'QC orders generated', 'Generated', 'I'),
('VTCANC1', 'Experiment cancelled', 'Experiment is cancelled', 'E'), ('TRINVAL', 'No QC lines', 'No receipt needs QC', 'E'),
('VTTRFAIL', 'Nothing generated', 'Every QC line has its order', 'E'), ('TRMISVAL', 'Spec without QC', 'A line without QC has a spec', 'E');

INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'Main plant');
INSERT INTO USERS (CODE, USR_LEV) VALUES ('ADMIN', 1);
INSERT INTO DEPARTMENT (DEPT_CODE, DESCR) VALUES ('RD', 'Research');
INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_LNAME, DEPT_CODE) VALUES ('E001', 'Asha', 'Rao', 'RD');
INSERT INTO UOM (UNIT) VALUES ('KG');
INSERT INTO ROUTE (ROUTE_CODE, DESCR) VALUES ('R1', 'Lab route');
INSERT INTO ITEM (ITEM_CODE, DESCR, UNIT, QC_TABLE, GRP_CODE, SGRP_CODE, ITEM_SER) VALUES ('I001', 'Granules', 'KG', 'QT1', 'G1', 'SG1', 'RM');
INSERT INTO SITEITEM (SITE_CODE, ITEM_CODE, QTY_SAMPLE, LOC_CODE__APRV, ROUTE_CODE, ITEM_SER) VALUES ('S01', 'I001', 2, 'QA', 'R1', 'RM');
INSERT INTO PROJECT (PROJ_CODE, DESCR, ITEM_CODE) VALUES ('P1', 'Granules project', 'I001');
INSERT INTO PROCESS (PROC_CODE, SEQ_NO, DESCR) VALUES ('PR1', 10, 'Assay');
INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR) VALUES ('X', 'LAB_CODE', 'LAB1', 'Lab one'), ('X', 'STAGE', 'ST1', 'Stage one');
INSERT INTO QLTY_SPECS (SPEC_CODE, SPEC_DESCR, EXPECTED_RESULT, COST_RATE) VALUES ('T0001', 'Appearance', 'White', 5), ('T0002', 'Assay', '98-102%', 12.5);
INSERT INTO QC_TABLES (QC_TABLENO, TABLE_DESCR) VALUES ('QT1', 'Granules tests');
INSERT INTO QC_TABLEDET (QC_TABLENO, LINE_NO, SPEC_CODE, EXPECTED_RESULT) VALUES ('QT1', 1, 'T0001', 'White'), ('QT1', 2, 'T0002', '98-102%');

-- QC orders: QO1 open with two specs (confirm, received), QO2 open without specs, QO3 to cancel.
INSERT INTO QC_ORDER (QORDER_NO, SITE_CODE, ITEM_CODE, UNIT, STATUS, QUANTITY) VALUES
('QO1', 'S01', 'I001', 'KG', 'U', 10), ('QO2', 'S01', 'I001', 'KG', 'U', 5), ('QO3', 'S01', 'I001', 'KG', 'U', 5);
INSERT INTO QC_ORD_SPEC (QORDER_NO, OPERATION, SEQ_NO, SPEC_CODE, EXPECTED_RESULT, ODER_STAT) VALUES
('QO1', 1, 1, 'T0001', 'White', 'O'), ('QO1', 1, 2, 'T0002', '98-102%', 'O');

-- Experiment EX1 (route R1, spec reference QT1) with two receipt lines needing QC (line 2 takes the header's item
-- I001), I001's item spec QT1 on route R2, and the numbering of QC orders.
INSERT INTO EXPR_HDR (EXPR_NO, EXPR_STATUS, CONFIRMED, ITEM_CODE, SITE_CODE, PROJ_CODE, ROUTE_CODE, LOT_NO, REF_NO) VALUES
('EX1', 'O', 'N', 'I001', 'S01', 'P1', 'R1', 'L1', 'QT1');
INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, OPERATION, QC_REQD, ITEM_CODE, LOT_NO, UNIT, QUANTITY, LOC_CODE, QTY_SAMPLE) VALUES
('EX1', 1, 1, 'Y', 'I001', 'L1', 'KG', 10, 'QA', 1), ('EX1', 2, 1, 'Y', NULL, 'L2', 'KG', 4, 'QA', 0.5);
INSERT INTO TRANSETUP (TRAN_WINDOW, KEY_STRING, TRAN_ID_COL, REF_SER) VALUES ('w_qcorder_ar', '''QO''+site_code+N(4)', 'qorder_no', 'QCORD');
INSERT INTO QCITEM_SPEC (ITEM_CODE, SPEC_REF, ROUTE_CODE, OPERATION) VALUES ('I001', 'QT1', 'R2', 20);
INSERT INTO QCITEM_SPEC_DET (ITEM_CODE, SPEC_REF, ROUTE_CODE, OPERATION, SPEC_CODE, EXPECTED_RESULT) VALUES ('I001', 'QT1', 'R2', 20, 'T0002', '99-101%');
