-- Experiment search: two experiments whose keywords hold "coating" (EX1 with its employee,
-- project, aim, route steps and learning lines; EX2 without employee, project or aim), one
-- that does not (EX3); EX1's first route step has the observation "viscosity".
INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME) VALUES ('E001', 'Asha', 'K', 'Rao');
INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P01', 'Film coating');
INSERT INTO EXPR_AIM (AIM_CODE, DESCR) VALUES ('A01', 'Improve stability');
INSERT INTO PROCESS (PROC_CODE, DESCR) VALUES ('MIX', 'Mixing');
INSERT INTO PROCESS (PROC_CODE, DESCR) VALUES ('COAT', 'Coating');
INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_EMP__CODE, PROJ_CODE, AIM_CODE, EXPR_AIM, KEY_WORD_SEARCH)
	VALUES ('EX1', DATE '2024-03-15', 'E001', 'P01', 'A01', 'Stable coat', 'tablet Coating polymer');
INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_AIM, KEY_WORD_SEARCH) VALUES ('EX2', DATE '2024-03-10', 'Trial', 'coating trial');
INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_AIM, KEY_WORD_SEARCH) VALUES ('EX3', DATE '2024-03-20', 'Granules', 'granulation');
INSERT INTO EXPR_ROUTE (EXPR_NO, TRAN_ID__EXP_PROC, PROC_CODE) VALUES ('EX1', 'T01', 'MIX');
INSERT INTO EXPR_ROUTE (EXPR_NO, TRAN_ID__EXP_PROC, PROC_CODE) VALUES ('EX1', 'T02', 'COAT');
INSERT INTO EXPR_PROCESS (TRAN_ID, OBSERV_PARM) VALUES ('T01', 'Viscosity rose after 10 min');
INSERT INTO EXPR_PROCESS (TRAN_ID, OBSERV_PARM) VALUES ('T02', 'even film');
INSERT INTO EXPR_LEAR_DET (TRAN_ID, EXPR_NO, EXPERIMENT_LEARNING) VALUES ('L01', 'EX1', 'Mix longer');
INSERT INTO EXPR_LEAR_DET (TRAN_ID, EXPR_NO, EXPERIMENT_LEARNING) VALUES ('L02', 'EX1', 'Coat thinner');
