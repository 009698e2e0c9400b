-- Example rows for the experiment lifecycle jobs (cancel, confirm, close, status, amendment).
INSERT INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) VALUES
 ('VTCANC7', 'Experiment cancelled', 'The experiment is cancelled', 'W'),
 ('VTCANC2', 'Already cancelled', 'The experiment is already cancelled', 'E'),
 ('VTRNCONF01', 'Confirmed', 'The transaction is confirmed', 'W'),
 ('VTRNCONF02', 'Already confirmed', 'The experiment is already confirmed', 'E'),
 ('VTINVSTATU', 'Invalid status', 'A cancelled experiment cannot be confirmed', 'E'),
 ('VTEXPRCONL', 'No conclusion', 'Enter the conclusion of the experiment first', 'E'),
 ('VTINVCNF', 'No receipt', 'The experiment has no receipt', 'E'),
 ('VTINVSTA01', 'Open amendment', 'The experiment has an open amendment', 'E'),
 ('VTLOTN', 'No lot', 'A bill line has no lot number', 'E'),
 ('VTINVPROSZ', 'No process size', 'No bill line has a quantity per process', 'E'),
 ('VTINVDT', 'Invalid date', 'Enter both dates', 'E'),
 ('VTEXCL001', 'Closed', 'The experiments are closed', 'W'),
 ('VTINVCLS', 'Not closed', 'The experiment has no receipt', 'E'),
 ('VTEXCL002', 'Status updated', 'The experiment status is updated', 'W'),
 ('VTEXCL003', 'Invalid status', 'Enter a valid experiment status', 'E'),
 ('VTEXCL004', 'Invalid experiment', 'The experiment is not confirmed or of another type', 'E'),
 ('VTEXCL005', 'No experiment', 'Enter the experiment number', 'E'),
 ('VTSUBTYPEQ', 'Same subtype', 'The new subtype equals the old one', 'E'),
 ('VTRNRJCT01', 'Rejected', 'The amendment is rejected', 'W');
INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'Main plant');
INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME, STATUS) VALUES ('E001', 'Asha', 'K', 'Rao', 'A');
INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P1', 'Tablet coating');
INSERT INTO PROJECT_TEAM (PROJ_CODE, EMP_CODE) VALUES ('P1', 'E001');
INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR, ACTIVE) VALUES
 ('X', 'EXPERIMENT_STATUS', 'PASS', 'Passed', 'Y'),
 ('W_RND_EXPR', 'EXPR_SUBTYPE', 'SCALE', 'Scale-up', 'Y'),
 ('W_RND_EXPR', 'EXPR_SUBTYPE', 'TRIAL', 'Trial', 'Y'),
 ('W_RND_EXPR_AMD', 'REAS_CODE', 'R1', 'Change of plan', 'Y');
-- EX1: open, to be confirmed; EX2: confirmed FOR, open, with a receipt; EX3: confirmed BLK; EX4: to amend
INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_TYPE, EXPR_SUBTYPE, EXPR_STATUS, CONFIRMED, EXPR_CONCLUSION, ITEM_CODE, PROJ_CODE, SITE_CODE, LOT_NO, QUANTITY, EXPR_AIM) VALUES
 ('EX1', DATE '2024-03-04', 'FOR', 'TRIAL', 'O', 'N', 'Dissolution within limits', 'I1', 'P1', 'S01', 'L1', 10, 'Faster dissolution'),
 ('EX2', DATE '2024-03-05', 'FOR', 'TRIAL', 'O', 'Y', 'Stable', 'I1', 'P1', 'S01', 'L2', 20, 'Stability'),
 ('EX3', DATE '2024-03-06', 'BLK', 'TRIAL', 'O', 'Y', 'Blend uniform', 'I1', 'P1', 'S01', 'L3', 30, 'Blending'),
 ('EX4', DATE '2024-03-07', 'FOR', 'TRIAL', 'O', 'N', '', 'I1', 'P1', 'S01', 'L4', 40, 'Coating');
INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, PROC_RESULT, EXPR_CONCLUSION) VALUES
 ('EX1', 1, 'ok', 'ok'), ('EX2', 1, 'first', 'first'), ('EX2', 2, 'second', 'second'), ('EX3', 1, 'blend', 'blend');
INSERT INTO EXPR_BILL (EXPR_NO, LINE_NO, ITEM_CODE, LOT_NO, ACTUAL_QTY, QTY_PER_PROC) VALUES ('EX1', 1, 'R1', 'RL1', 5, 2);
INSERT INTO EXPR_HDR_AMD (TRAN_ID, EXPR_NO, EXPR_SUBTYPE, STATUS) VALUES ('AM1', 'EX4', 'SCALE', 'O'), ('AM2', 'EX4', 'TRIAL', 'O');
