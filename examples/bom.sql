-- Example rows for the BOM jobs: explosion of BOM B1 (a sub-BOM SB1 and a line after it),
-- a BOM from experiment EX1, and the steps of route R1.
INSERT INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) VALUES
 ('VTITEM1', 'Invalid item', 'The component is neither an item nor a BOM', 'E'),
 ('VTBOMG0', 'BOM generated', 'The BOM is generated from the experiment', 'W'),
 ('VTBOMG1', 'BOM not generated', 'The experiment is not confirmed or has a BOM', 'E'),
 ('VTCANC1', 'Cancelled', 'The experiment is cancelled', 'E'),
 ('VTPROC02', 'Invalid process', 'A step of the route has an unknown process', 'E');
INSERT INTO ITEM (ITEM_CODE, DESCR, UNIT, ITEM_STRU) VALUES
 ('FG1', 'Coated tablet', 'KG', 'F'),
 ('RM1', 'Lactose', 'KG', 'P'),
 ('RM2', 'Coating polymer', 'KG', 'P'),
 ('PK1', 'Carton', 'NOS', 'P');
INSERT INTO UOMCONV (UNIT__FR, UNIT__TO, ITEM_CODE, FACT, ROUND, ROUND_TO) VALUES ('NOS', 'BOX', 'PK1', 0.1, 'N', 0);
INSERT INTO BOM (BOM_CODE, DESCR, BATCH_QTY, UNIT, ACTIVE, ITEM_CODE) VALUES
 ('B1', 'Coated tablet', 100, 'KG', 'Y', 'FG1'),
 ('SB1', 'Coating suspension', 10, 'KG', 'Y', 'SB1');
INSERT INTO BOMDET (BOM_CODE, ITEM_CODE, ITEM_REF, QTY_PER, REQ_TYPE, MIN_QTY, OPERATION, ROUND, ROUND_TO, UNIT__ALT) VALUES
 ('B1', 'RM1', '10A', 40, 'S', 0, 10, 'X', 5, NULL),
 ('B1', 'SB1', '10B', 50, 'S', 0, 10, NULL, 0, NULL),
 ('B1', 'PK1', '20A', 4, 'S', 0, 20, NULL, 0, 'BOX'),
 ('SB1', 'RM2', '10A', 2, 'S', 0, 10, NULL, 0, NULL);
INSERT INTO TRANSETUP (TRAN_WINDOW, KEY_STRING, TRAN_ID_COL, REF_SER) VALUES ('w_bom', '''RB''+site_code+N(3)', 'BOM_CODE', 'RBOM');
INSERT INTO EXPR_HDR (EXPR_NO, EXPR_TYPE, EXPR_STATUS, CONFIRMED, ITEM_CODE, STD_QTY, UNIT__STD, DEPT_CODE, ROUTE_CODE) VALUES
 ('EX1', 'PD', 'O', 'Y', 'FG1', 100, 'KG', 'D01', 'R1'),
 ('EX2', 'PD', 'O', 'N', 'FG1', 100, 'KG', 'D01', 'R1'),
 ('EX3', 'PD', 'X', 'Y', 'FG1', 100, 'KG', 'D01', 'R1');
INSERT INTO EXPR_BILL (EXPR_NO, LINE_NO, ITEM_CODE, QUANTITY, OPERATION, UNIT, UNIT__ALT, QUANTITY__ALT, MATHOD_INPUT) VALUES
 ('EX1', 1, 'RM1', 40, 10, 'KG', 'KG', 40, NULL),
 ('EX1', 2, 'RM2', 5, 10, 'KG', 'KG', 5, 'Q'),
 ('EX1', 3, 'PK1', 2, 20, 'NOS', 'BOX', 0.2, NULL);
INSERT INTO PROCESS (PROC_CODE, DESCR) VALUES ('MIX', 'Mixing'), ('COAT', 'Coating');
INSERT INTO MACHINES (MC_CODE, DESCR) VALUES ('M1', 'Mixer'), ('M2', 'Coating pan');
INSERT INTO PROCROUTE (ROUTE_CODE, OPERATION, PROC_CODE, WORK_CTR, MC_CODE, PROCESS_SIZE) VALUES
 ('R1', 10, 'MIX', 'WC1', 'M1', 0),
 ('R1', 20, 'COAT', 'WC2', 'M2', 100),
 ('R1', 30, 'COAT', 'WC2', 'M9', 100),
 ('R2', 10, 'MIX', 'WC1', 'M1', 0),
 ('R2', 20, 'DRY', 'WC3', 'M2', 0);
