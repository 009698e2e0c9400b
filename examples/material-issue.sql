-- Material issue: experiment EX1 at site S01 (project P01) and its bill, by operation:
--   10: RM1 lot A1 (10 KG), RM4 lot D1 (4 KG), RM2 lot B1 (5 KG)
--   20: RM3 lot C1 (8 KG), short of stock: only 3 KG at S01
--   30: RM1 lot A1 (4 KG)
-- Stock: A1 at S01 (12) and S02 (20), D1 at S02 only, B1 at S01 only, C1 at S01 (3);
-- S02 and S03 are the adjusting sites listed in GENCODES. Location QC is on hold (not available).
-- Saved issues: ISS01 (operation 10, three lines), ISS02 (20, the short lot), ISS03 (30, from S02).
INSERT INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) VALUES
('VTINVEXPR0', 'Experiment not found', 'No experiment has this number', 'E'),
('VTINVEXPR1', 'Experiment number is blank', 'Enter the experiment number', 'E'),
('VTINVEXPR2', 'Already issued', 'An issue exists for this experiment and operation', 'E'),
('VTINVOPR01', 'No bill for the operation', 'The experiment has no bill lines for this operation', 'E'),
('VTINVOPR02', 'Operation differs', 'The header operation differs from the lines', 'E'),
('VTINVOPR03', 'Operation is blank', 'Enter the operation', 'E'),
('VMSITE', 'Site is blank', 'Enter the site', 'E'),
('VMSITE1', 'Site not found', 'No site has this code', 'E'),
('VTINVPROJ0', 'Project is blank', 'Enter the project', 'E'),
('VTINVPROJ1', 'Project not found', 'No project has this code', 'E'),
('VTINVBLINE', 'Bill line is blank', 'Enter the bill line', 'E'),
('VTINVQTY00', 'More than the bill', 'The lines of this bill line add up to more than its quantity', 'E'),
('VTINVQTY01', 'Quantity not positive', 'The standard quantity must be above zero', 'E'),
('VTINVQTY02', 'Quantity is blank', 'Enter the quantity', 'E'),
('VTINVQTY03', 'Quantity not positive', 'The quantity must be above zero', 'E'),
('VTIVSITE', 'Site not allowed', 'The adjusting site is neither the form''s site nor listed', 'E'),
('VTINVUNT00', 'Unit not found', 'No unit has this code', 'E'),
('VTINVUNT01', 'Unit is blank', 'Enter the unit', 'E'),
('VTINVCQTY0', 'Conversion not positive', 'The conversion must be above zero', 'E'),
('VTINVCQTY1', 'Conversion is blank', 'Enter the conversion', 'E'),
('VTINVLOT00', 'Lot is blank', 'Enter the lot', 'E'),
('VTINVLOT02', 'Lot not allowed', 'The item of this bill line is not stocked', 'E'),
('VTINVSTK', 'Stock not available', 'Not enough available stock of this lot at this site and location', 'E'),
('VTYX', 'Already confirmed', 'The issue is confirmed already', 'E'),
('VTINVDET', 'No lines', 'The issue has no lines', 'E'),
('VTINVDET00', 'Bill line not issued', 'A stocked bill line of the operation has no issue line', 'E'),
('VTINVISS', 'Quantity differs', 'The issued quantity of a bill line differs from the bill', 'E'),
('VTCONFIRM', 'Confirmed', 'The issue is confirmed and its stock posted', 'I');

INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'Research laboratory'), ('S02', 'Central store'), ('S03', 'Plant store'), ('S09', 'Branch');
INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR, ACTIVE) VALUES
('W_RND_EXPR_ISSUE', 'SITE_CODE__ADJ', 'S02', 'Central store', 'Y'),
('W_RND_EXPR_ISSUE', 'SITE_CODE__ADJ', 'S03', 'Plant store', 'Y');
INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P01', 'Tablet reformulation');
INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_STATUS, PROJ_CODE, SITE_CODE, ITEM_CODE) VALUES ('EX1', DATE '2024-05-02', 'O', 'P01', 'S01', 'FG1');
INSERT INTO ITEM (ITEM_CODE, DESCR, STK_OPT, UNIT) VALUES
('RM1', 'Paracetamol', '2', 'KG'), ('RM2', 'Starch', '2', 'KG'), ('RM3', 'Talc', '2', 'KG'), ('RM4', 'Lactose', '2', 'KG');
INSERT INTO UOM (UNIT, ROUND, ROUND_TO) VALUES ('KG', 'N', 0), ('G', 'N', 0);
INSERT INTO UOMCONV (UNIT__FR, UNIT__TO, ITEM_CODE, FACT, ROUND, ROUND_TO) VALUES ('G', 'KG', 'X', 0.001, 'R', 0.001);
INSERT INTO INVSTAT (INV_STAT, AVAILABLE) VALUES ('OK', 'Y'), ('HOLD', 'N');
INSERT INTO LOCATION (LOC_CODE, INV_STAT) VALUES ('STORE', 'OK'), ('QC', 'HOLD');

INSERT INTO EXPR_BILL (EXPR_NO, OPERATION, LINE_NO, ITEM_CODE, LOT_NO, LOC_CODE, LOT_SL, QUANTITY, QUANTITY__ALT, UNIT, UNIT__ALT, CONV__QTY__ALT, RATE, STK_OPT) VALUES
('EX1', 10, 1, 'RM1', 'A1', 'STORE', '1', 10, 10, 'KG', 'KG', 1, 100, '2'),
('EX1', 10, 2, 'RM4', 'D1', 'STORE', '1', 4, 4, 'KG', 'KG', 1, 30, '2'),
('EX1', 10, 3, 'RM2', 'B1', 'STORE', '1', 5, 5, 'KG', 'KG', 1, 50, '2'),
('EX1', 20, 1, 'RM3', 'C1', 'STORE', '1', 8, 8, 'KG', 'KG', 1, 20, '2'),
('EX1', 30, 1, 'RM1', 'A1', 'STORE', '1', 4, 4, 'KG', 'KG', 1, 100, '2');

INSERT INTO STOCK (ITEM_CODE, SITE_CODE, LOC_CODE, LOT_NO, LOT_SL, QUANTITY, RATE, ACCT_CODE__INV, CCTR_CODE__INV, GRADE) VALUES
('RM1', 'S01', 'STORE', 'A1', '1', 12, 100, 'INV01', 'RD', 'A'),
('RM1', 'S02', 'STORE', 'A1', '1', 20, 110, 'INV01', 'ST', 'A'),
('RM2', 'S01', 'STORE', 'B1', '1', 6, 50, 'INV01', 'RD', 'A'),
('RM2', 'S01', 'QC', 'B1', '2', 40, 50, 'INV01', 'RD', 'A'),
('RM4', 'S02', 'STORE', 'D1', '1', 9, 30, 'INV01', 'ST', 'A'),
('RM3', 'S01', 'STORE', 'C1', '1', 3, 20, 'INV01', 'RD', 'A');

INSERT INTO EXPR_ISS_HDR (EXPR_ISS_NO, EXPR_ISS_DATE, EXPR_NO, OPERATION, CONFIRM) VALUES
('ISS01', DATE '2024-05-06', 'EX1', 10, 'N'), ('ISS02', DATE '2024-05-06', 'EX1', 20, 'N'), ('ISS03', DATE '2024-05-07', 'EX1', 30, 'N');
INSERT INTO EXPR_ISS_DET (EXPR_ISS_NO, LINE_NO, OPERATION, LINE_NO__BILL, ITEM_CODE, SITE_CODE__ADJ, LOC_CODE, LOT_NO, LOT_SL, UNIT__STD, QUANTITY__STD, RATE) VALUES
('ISS01', 1, 10, 1, 'RM1', 'S01', 'STORE', 'A1', '1', 'KG', 10, 100),
('ISS01', 2, 10, 2, 'RM4', 'S02', 'STORE', 'D1', '1', 'KG', 4, 30),
('ISS01', 3, 10, 3, 'RM2', 'S01', 'STORE', 'B1', '1', 'KG', 5, 50),
('ISS02', 1, 20, 1, 'RM3', 'S01', 'STORE', 'C1', '1', 'KG', 8, 20),
('ISS03', 1, 30, 1, 'RM1', 'S02', 'STORE', 'A1', '1', 'KG', 4, 110);
