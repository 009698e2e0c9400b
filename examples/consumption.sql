-- Consumption (ConsumeOrdIss, ConsumeOrdIssProcess): masters, stock, settings and the confirm
-- service's URL. Lot LOT1 of I01 is good; lot LOT9 of I02 expired, so an issue of it can't be confirmed.
MERGE INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) KEY (MSG_NO) VALUES
 ('VTPRCSSTS', 'Process completed', 'Consume order and issue created and confirmed', 'W'),
 ('VTCNTPRCS', 'Process not completed', 'The process could not be completed', 'E'),
 ('VTSUCC1', 'Confirmed', 'Transaction confirmed', 'W'),
 ('VTCONFIRM', 'Not confirmed', 'No unconfirmed transaction of this number', 'E'),
 ('VTSTOCK1', 'Stock not posted', 'The stock of a line can not be issued', 'E'),
 ('VTCANC1', 'Cancelled', 'Transaction cancelled', 'W'),
 ('VTCANC2', 'Not cancelled', 'No open transaction of this number', 'E'),
 ('VTINVSTCK', 'Insufficient stock', 'Stock is not available', 'E'),
 ('VPCAAISOR', 'Rows do not match', 'The rows differ from the items requested', 'E'),
 ('VMSITECD1', 'Site code is blank', 'Enter the site', 'E'),
 ('VMSITE1', 'Site not found', 'Site code is not in the site master', 'E'),
 ('VTEMPNLL', 'Employee is blank', 'Enter the issuing employee', 'E'),
 ('VMEMPCD1', 'Employee not found', 'Employee code is not in the employee master', 'E'),
 ('VTEMPRELV', 'Employee relieved', 'The employee has been relieved', 'E'),
 ('VTITEMSER5', 'Item series is blank', 'Enter the item series', 'E'),
 ('VTITEMSER1', 'Item series not found', 'Item series is not in the master', 'E'),
 ('VMACCODE1', 'Account is blank', 'Enter the account', 'E'),
 ('VTACCTCD1', 'Account not found', 'Account code is not in the account master', 'E'),
 ('VMCCTRCD1', 'Cost centre is blank', 'Enter the cost centre', 'E'),
 ('VMCCTR1', 'Cost centre not found', 'Cost centre is not in the master', 'E'),
 ('VMCCTR2', 'Cost centre not linked', 'The cost centre is not linked to the account', 'E'),
 ('VTPROJ1', 'Project not found', 'Project code is not in the project master', 'E'),
 ('VMREASCDNL', 'Reason is blank', 'Enter the reason', 'E'),
 ('VMREASCDEX', 'Reason not found', 'Reason code is not defined for consume orders', 'E'),
 ('VTITISNULL', 'Item is blank', 'Enter the first item', 'E'),
 ('VTITISNEXT', 'Item not found', 'Item code is not in the item master', 'E'),
 ('VTITEM2', 'Item series differs', 'The item belongs to another item series', 'E'),
 ('VTINVENTR', 'Item is blank', 'Enter the item of this row first', 'E'),
 ('VTDUPITEM', 'Duplicate row', 'Item, location, lot and lot sl repeat another row', 'E'),
 ('VTINVQTYNL', 'Quantity is blank', 'Enter the quantity', 'E'),
 ('VTINVQUTY0', 'Quantity not positive', 'Quantity must be greater than zero', 'E');
INSERT INTO SITE (SITE_CODE, DESCR, FIN_ENTITY) VALUES ('S01', 'R&D centre', 'F01');
INSERT INTO FINENT (FIN_ENTITY, CURR_CODE) VALUES ('F01', 'INR');
INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME, DEPT_CODE, STATUS) VALUES ('E001', 'Asha', NULL, 'Rao', 'RND', 'A');
INSERT INTO ITEMSER (ITEM_SER, DESCR) VALUES ('RD', 'R&D materials');
INSERT INTO ACCOUNTS (ACCT_CODE, DESCR) VALUES ('A100', 'R&D consumption');
INSERT INTO COSTCTR (CCTR_CODE, DESCR) VALUES ('C1', 'Formulation lab');
INSERT INTO ACCOUNTS_CCTR (ACCT_CODE, CCTR_CODE) VALUES ('A100', 'C1');
INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P01', 'Tablet trial');
INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR, ACTIVE) VALUES ('W_CONSUME_ORDER', 'REAS_CODE', 'R01', 'Trial batch', 'Y');
INSERT INTO ITEM (ITEM_CODE, DESCR, STK_OPT, UNIT, ITEM_SER, QC_REQD) VALUES ('I01', 'Lactose', '2', 'KG', 'RD', 'N'), ('I02', 'Starch', '2', 'KG', 'RD', 'N');
INSERT INTO INVSTAT (INV_STAT, AVAILABLE, STAT_TYPE, USABLE) VALUES ('OK', 'Y', 'M', 'Y');
INSERT INTO LOCATION (LOC_CODE, INV_STAT) VALUES ('L01', 'OK');
INSERT INTO STOCK (ITEM_CODE, SITE_CODE, LOC_CODE, LOT_NO, LOT_SL, QUANTITY, ALLOC_QTY, INV_STAT, ITEM_SER, EXP_DATE, RATE, ACCT_CODE__INV, CCTR_CODE__INV)
 VALUES ('I01', 'S01', 'L01', 'LOT1', '1', 10, 0, 'OK', 'RD', DATE '2099-12-31', 25, 'A900', 'C1'),
 ('I02', 'S01', 'L01', 'LOT9', '1', 5, 0, 'OK', 'RD', DATE '2020-01-31', 40, 'A900', 'C1');
INSERT INTO DISPARM (PRD_CODE, VAR_NAME, VAR_VALUE) VALUES ('999999', 'DEFT_R&DISS_ORDER_TYPE', 'RD'),
 ('999999', 'DEFT_R&DISS_TRAN_CODE', 'C-ORD'), ('999999', 'DEFT_R&DISS_REAS_CODE', 'R01'), ('999999', 'DEFT_CONSUME_ORDER_TRANS_MODE', 'M'), ('999999', 'DEFT_CONSUME_ISSUE_TRANS_MODE', 'M');
INSERT INTO TRANSETUP (TRAN_WINDOW, KEY_STRING, TRAN_ID_COL, REF_SER) VALUES ('w_consume_order', '''CO''+N(5)', 'cons_order', 'C-ORD'),
 ('w_consume_issue', '''CI''+N(5)', 'cons_issue', 'C-ISS');
INSERT INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, SERVICE_CODE, COMP_NAME) VALUES ('consume_order', 'pre_confirm', 'CONFIRM', 'consume_order_conf'),
 ('consume_issue', 'pre_confirm', 'CONFIRM', 'consume_issue_conf');
INSERT INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI) VALUES ('CONFIRM', 'http://localhost:8089/confirm');
