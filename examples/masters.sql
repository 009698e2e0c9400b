-- Example rows for the experiment masters and records (aim, conclusion, learning, stability,
-- market, activity, BOM calculation method). MERGE, so the script can be loaded again.
MERGE INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) KEY (MSG_NO) VALUES
	('VTEXPAMCOD', 'Aim code is blank', 'Enter the aim code', 'E'),
	('VTEXAMCODP', 'Aim code exists', 'This aim code is already defined', 'E'),
	('VTEXPAMDES', 'Description is blank', 'Enter the aim description', 'E'),
	('VTEXPADDES', 'Detail description is blank', 'Enter the detail description', 'E'),
	('VTEXPCONCD', 'Conclusion is blank', 'Enter the experiment conclusion', 'E'),
	('VTEXN0NVL', 'Experiment is blank', 'Enter the experiment number', 'E'),
	('VTINVEXN0', 'Unknown experiment', 'No experiment has this number', 'E'),
	('VTEXNONVL', 'Not on the project team', 'You are not on the team of the experiment''s project', 'E'),
	('VTEXLRNNUL', 'Learning is blank', 'Enter the experiment learning', 'E'),
	('VMSITE', 'Invalid site', 'Enter a known site code', 'E'),
	('VMITEMCD1', 'Item is blank', 'Enter the item code', 'E'),
	('INITEM01', 'Unknown item', 'No item has this code', 'E'),
	('VMTEST01', 'Test pattern is blank', 'Enter test pattern 1', 'E'),
	('VMTEST02', 'Unknown test pattern', 'No stability test pattern has this id', 'E'),
	('VTEXPR03', 'Unknown experiment', 'No experiment has this number', 'E'),
	('VTDATE11', 'Effective date is blank', 'Enter the effective date', 'E'),
	('VTEXPRDT', 'Expiry before manufacture', 'The expiry date is before the manufacturing date', 'E'),
	('VMQCTAB01', 'Unknown QC table', 'No QC table has this number', 'E'),
	('VTMARCODE', 'Market code is blank', 'Enter the market code', 'E'),
	('VTMARDESC', 'Description is blank', 'Enter the market description', 'E'),
	('VTCONTCD1', 'Invalid country', 'Enter a known country code', 'E'),
	('VTDUPCON', 'Duplicate country', 'This country is already in the market', 'E'),
	('AVCODNUL', 'Activity code is blank', 'Enter the activity code', 'E'),
	('AVCAEXIST', 'Activity code exists', 'This activity code is already defined', 'E'),
	('AVDISNUL', 'Description is blank', 'Enter the activity description', 'E'),
	('VTMD01', 'Method code is blank', 'Enter the method code', 'E'),
	('VTNUM01', 'Invalid input', 'Input must be a whole number of zero or more', 'E');
MERGE INTO SITE (SITE_CODE, DESCR) KEY (SITE_CODE) VALUES ('S01', 'Main plant');
MERGE INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME) KEY (EMP_CODE) VALUES
	('E001', 'Asha', 'K', 'Rao'), ('E002', 'Vikram', NULL, 'Shah');
MERGE INTO PROJECT (PROJ_CODE, DESCR, TEAM_CODE) KEY (PROJ_CODE) VALUES ('PR01', 'Tablet project', 'TM01');
MERGE INTO PROJ_TEAM_DET (EMP_CODE, TEAM_CODE) KEY (EMP_CODE, TEAM_CODE) VALUES ('E001', 'TM01');
MERGE INTO ITEM (ITEM_CODE, DESCR, TRACK_SHELF_LIFE, SHELF_LIFE, UNIT) KEY (ITEM_CODE) VALUES
	('IT01', 'Paracetamol 500 mg', 'Y', 730, 'NOS');
MERGE INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_TYPE, EXPR_SUBTYPE, EXPR_STATUS, PROJ_CODE, SITE_CODE, ITEM_CODE,
	LOT_NO, QUANTITY, UNIT, EXPR_AIM, REF_NO) KEY (EXPR_NO) VALUES
	('EX1', DATE '2024-03-01', 'F', 'LAB', 'O', 'PR01', 'S01', 'IT01', 'L001', 10, 'KG', 'Raise the yield', 'R1');
MERGE INTO EXPR_AIM (AIM_CODE, DESCR) KEY (AIM_CODE) VALUES ('AIM01', 'Improve yield');
MERGE INTO QC_STAB_TEST_PATTERN_HDR (TEST_PATTERN_ID, DESCR) KEY (TEST_PATTERN_ID) VALUES
	('TP1', 'Long term 25C'), ('TP2', 'Accelerated 40C');
MERGE INTO QC_TABLES (QC_TABLENO, TABLE_DESCR) KEY (QC_TABLENO) VALUES ('QT1', 'Assay table');
MERGE INTO COUNTRY (COUNT_CODE, DESCR) KEY (COUNT_CODE) VALUES ('IN', 'India'), ('US', 'United States');
MERGE INTO ACTIVITY (ACTIVITY_CODE, DESCR) KEY (ACTIVITY_CODE) VALUES ('ACT01', 'Granulation');
