/*
 * Migrates PORT and CX business objects (types PLMPort and PLMConnection under a fixed list of
 * policies) over two runs. A -prepare run queries up to 10000 objects not yet migrated and stores
 * their physical ids in a named MQL set. A later -migrate run first processes that set, dropping
 * objects whose access already holds the FromRelationshipKernel entry, then queries the remaining
 * objects and migrates them in batches of 10000 through the same set. Each batch is migrated by
 * one "transition composee" command on the set, which adds that access entry; the same entry is
 * the filter for skipping finished objects, so reruns resume. The migrate run overrides three
 * system inivars and restores the saved values in a finally block, while the set name and job
 * counter are instance state shared by all methods.
 */
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.TransactionParameters;
import matrix.util.MQLExecParams;
import matrix.util.MQLExecWithBindParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class PortCxMigration_mxJPO {
	/**
	 * Name of the MQL set that carries object ids from the prepare run to the migrate run and
	 * holds each batch during migration; setupSet deletes and recreates it by this name.
	 */
	private String SetName ="Set_INTERNALDS_BaselinePORTCXMigr";
	/**
	 * Job counter shown in progress lines; reset at the start of each migrate run and raised once
	 * for the prepared set and once per doSet batch.
	 */
	private int IterSet =0;
 	/**
	 * Constructor for PortCxMigration_mxJPO class.
	 *
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            packed arguments.
	 * @throws Exception
	 *             if operation fails
	 */
	public PortCxMigration_mxJPO(Context context, String[] args) throws Exception {
	}
	
	/**
	 * To migrate in a composed segregated way existing PORT and CX objects
	 * @param context the eMatrix <code>Context</code> object
	 * @param args : arguments
	 *			-prepare  : looking into PLMPort and PLMConnection 
	 *			-migrate : migration 
	 *					   with a -limit <number> -> each migration works on a number max objects defined by -limit
	 *					   with no -limit -> every object is migrated
	 * 					   with no prior -prepare -> migration is not launched
	 */
	public void mxMain(Context context, String[] args) throws Exception {
		// Holds "-prepare" or "-migrate"; stays empty when neither is passed, which triggers the
		// usage message.
		String step ="";
		// -1 means no limit; -2 marks "-limit" given as the last argument with no value. Other
		// values are taken as passed, so 0 or another negative number lets the main loop take
		// nothing beyond the prepared set.
		int limit  = -1;
		// 1 runs the access list update after migration; -no_accesslist_update sets it to 0.
		int Accesslistupdate=1;
		
		/*************************
		 * Parsing input arguments
		 *************************/
		 for (int i = 0; i < args.length; i++) {
			 // -prepare takes precedence: it overwrites any earlier -migrate, and the break skips
			 // all later arguments.
			 if ("-prepare".equals(args[i])) {
				 step = args[i].trim();
				 break;
			 }							 
			 else
			 {
				 if ("-migrate".equals(args[i])) {
					 step = args[i].trim();
				 }								 
				 if ("-limit".equals(args[i])) {
					 // A value that is not an integer makes parseInt throw NumberFormatException,
					 // ending the run before any inivar is touched.
					 if ((i+1 < args.length) && (Integer.parseInt(args[i+1]) <=Integer.MAX_VALUE)){
						 limit = Integer.parseInt(args[i+1]);
						 
					 }else {
						 limit = -2;
					 }
				 }			 
				 if ("-no_accesslist_update".equals(args[i])) {
					 Accesslistupdate = 0;
				 }
			 }
		 }
		 
		 /*************************
		  * Sanity check
		  *************************/
		 if ("".equals(step) || limit == -2) {
			 System.out.println(" ");
			 System.out.println(" -> Wrong inputs");
			 System.out.println(" -> Two steps need to be executed :");
			 System.out.println("       1) exec program PortCxMigration -prepare");
			 System.out.println("       2) exec program PortCxMigration -migrate (all objects are migrated)");
			 System.out.println("          exec program PortCxMigration -migrate -limit <number>");
			 System.out.println(" ");
			 return;
		 }
		 
		 /*************************
		  * Init 
		  *************************/

		 Date startwork = new Date();
		 //var to save some baseline ini vars 
		 String SaveMXCHANGEMODIFIEDDATES="";
		 String SaveMXCHANGECESTAMP="";
		 String SaveMXSECURITYOV="";
		 
		 //filter to find object to migrate
		 String WhereClause="policy matchlist 'VPLM_SMB_PORT_Definition,VPLM_SMB_PORT_Evaluation,VPLM_SMB_PORT_Resource,VPLM_SMB_CX_ActionApplicability,VPLM_SMB_CX_ActionAttachments,VPLM_SMB_CX_ActionImplementation,VPLM_SMB_CX_ActionInputs,VPLM_SMB_CX_Definition,VPLM_SMB_CX_DesignPrj,VPLM_SMB_CX_DesignWS,VPLM_SMB_CX_Evaluation,VPLM_SMB_CX_Management,VPLM_SMB_CX_PostIt_Management,VPLM_SMB_CX_PostIt_Management_WithRevSeq,VPLM_SMB_CX_Resource,VPLM_SMB_CX_Task_Management,VPLM_SMB_CX_Task_Management_WithRevSeq,VPLM_PosDeliverableCnx' ','";
		 // Vaults searched by the main query, the count query and the access list update.
		 String VaultPattern="vplm,vplm_archive";
		 // Only the physical id is selected, since the set commands take ids.
		 StringList SelectPO = new StringList("physicalid");
		 // Count of objects handed to migration in this run; it starts at the number migrated from
		 // the prepared set, so -limit caps the total of both. Example: -limit 15000 with 10000
		 // ready in the set leaves room for 5000 more from the main query.
		 int nb =0;
		 // Batch size for the main loop and the maximum size of the prepared set; 25000 objects
		 // give ceil(25000/10000) = 3 jobs.
		 int LimitJobs=10000;

		 /*************************
		  * Config
		  *************************/
		 if (!"-prepare".equals(step)) {
			 // The finally block restores whatever inivars were saved, including on the early
			 // return when the set is missing and on any exception.
			 try {
				 //Save baseline ini var : used for migration mode		 
				 SaveMXCHANGEMODIFIEDDATES = MqlUtil.mqlCommand(context,"print system inivar MX_CHANGE_MODIFIED_DATES");
				 // The printed inivar is split on '=' and the text after it is kept as the saved
				 // value; an empty saved value is skipped at restore time.
				 SaveMXCHANGEMODIFIEDDATES = SaveMXCHANGEMODIFIEDDATES.split("=")[1].trim();
				 
				 SaveMXCHANGECESTAMP = MqlUtil.mqlCommand(context,"print system inivar MX_CHANGE_CESTAMP");
				 SaveMXCHANGECESTAMP = SaveMXCHANGECESTAMP.split("=")[1].trim();
				 
				 SaveMXSECURITYOV = MqlUtil.mqlCommand(context,"print system inivar MX_ENABLE_SECURITY_INDEX_COMPOSEE_OV_SHARING");
				 SaveMXSECURITYOV = SaveMXSECURITYOV.split("=")[1].trim();
				 
				 //apply required ini var for migration
				 MqlUtil.mqlCommand(context,"set system inivar set MX_CHANGE_MODIFIED_DATES FALSE");
				 MqlUtil.mqlCommand(context,"set system inivar set MX_CHANGE_CESTAMP FALSE");
				 MqlUtil.mqlCommand(context,"set system inivar set MX_ENABLE_SECURITY_INDEX_COMPOSEE_OV_SHARING TRUE");

				 // Job numbering restarts for each migrate run.
				 IterSet=0;
				 /*************************
				  * check for internal set to exist
				  * metrics to display
				  *************************/
				MQLExecWithBindParams mql = MQLExecWithBindParams.getParams()
						.setCmd("list set $1")
						.setArgs(SetName)		
						.setSelects("name");
				// One row per matching set name; an empty list means no prepare run has left a set
				// behind, which is also the case after a migrate run has deleted it.
				StringList list = mql.execList(context);
				int SetSize = list.size();
				// Returning here still runs the finally block, so the inivars are restored.
				if (SetSize ==0) {
					 System.out.println(" ");
					 System.out.println(" -> It seems that \"prepare\" step was not executed at first");
					 System.out.println("       1) exec program PortCxMigration -prepare");
					 System.out.println("       2) exec program PortCxMigration -migrate (all objects are migrated)");
					 System.out.println("          exec program PortCxMigration -migrate -limit <number>");
					 System.out.println(" ");
					 return;
				}
				 
				 /*************************
				  * remove object(s) already migrated from internal set
				  *************************/
				int NbObjectToMigrate=0;
				StringList AlreadyMigrated = StringList.create();
				 // we print the set
				MQLExecParams mqlParam = MQLExecParams.getParams()
						.setCmd("print set $1 select $2 dump")
						.setArgs(StringList.create(SetName, "physicalid"));
                // The dump output lists one physical id per line; those ids feed a query that also
                // selects each object's access entries.
                String array[] = mqlParam.exec(context).split("\\n");
				StringList Selectable = StringList.create("physicalid","access");
				QueryParams findBusinessObjectList = QueryParams.getParams().setIds(StringList.create(array)).setSelectStatements(Selectable);
				try(QueryIterator iterator = findBusinessObjectList.exec(context);) {
					for (Object item : iterator) {
						BusinessObjectWithSelect businessObjectWithSelect = (BusinessObjectWithSelect) item;
						// Each object counts as to be migrated unless one of its access entries
						// contains FromRelationshipKernel, the name the transition command adds;
						// such an object is counted back out and queued for removal from the set.
						NbObjectToMigrate++;
						StringList access = businessObjectWithSelect.getSelectDataList("access");
						Iterator ij = access.iterator();
						while (ij.hasNext()) {
							String AccessElem = (String) ij.next();
							if (AccessElem.indexOf("FromRelationshipKernel") != -1) {
								NbObjectToMigrate--;
								AlreadyMigrated.add(businessObjectWithSelect.getSelectData("physicalid"));
								break;
							}
						}
					}					
					long millis = (new Date()).getTime() - startwork.getTime();
					System.out.println(" ");
					dislayElapsTime("Looking into initial set for any objects already migrated, done in %s",millis);
				}			
				
				// Taken before the chunk loop empties AlreadyMigrated, for the progress message.
				int NbAlready = AlreadyMigrated.size();
				int Start =0;
				// Update transaction opened with commit size 1; each set change is passed to
				// execForCommit.
				try(TransactionParameters.SelfClosingTransaction tx = TransactionParameters.getParams().update()
						.setCommitSize(1)
						.start(context)){
					Date startstep = new Date();
					// Example: 2500 ids are removed as chunks of 1000, 1000 and 500; the elapsed
					// time printed after each chunk is measured from the start of the removal.
					while (AlreadyMigrated.size() >0) {
						// chunks of at most 1000 objects, always taken from the head of the remaining list
						int End = AlreadyMigrated.size() < (Start + 1000) ? AlreadyMigrated.size() : Start + 1000;
						StringList AlreadyMigratedList = StringList.create(AlreadyMigrated.subList(Start, End));					
						AlreadyMigrated = StringList.create(AlreadyMigrated.subList(End));
						String AlreadyMigratedIds=AlreadyMigratedList.join(",");
						tx.execForCommit(() -> MQLCommand.exec(context,"mod set $1 remove businessobject $2", SetName,AlreadyMigratedIds));
						
						long millis = (new Date()).getTime() - startstep.getTime();
						System.out.println(" ");
						dislayElapsTime("Removing " + NbAlready + " already migrated objects from existing set, done in %s", millis);
					}
					//migration of existing PORT and CXs from internal set
					if (NbObjectToMigrate > 0) {
						// Seeds nb so the -limit check in the main loop counts these objects.
						nb =NbObjectToMigrate;

						startstep = new Date();
						String MigrationExpression = "transition composee add access set " + SetName + " as read,show,checkout for FromRelationshipKernel logeventsoff updatesovoff norelcomposer";
						// One command adds read, show and checkout access for
						// FromRelationshipKernel to every object still in the set.
						MQLCommand.exec(context, MigrationExpression);
						long millis = (new Date()).getTime() - startstep.getTime();
						
						IterSet=IterSet+1;
						dislayElapsTime(" - " + Integer.toString(IterSet) + " - Migrating " + Integer.toString(NbObjectToMigrate) + " PORT and CX objects, done in %s",millis);
					}
					//Now internal set is deleted
					tx.execForCommit(() -> setupSet(context,0)); 
				}

				/*************************
				 * main job 
				 ************************/

				Context ctxFrame = context.getFrameContext();
				// Collects up to LimitJobs ids before each doSet call; the batches run on the
				// frame context taken from the caller's context.
				StringList tempList = StringList.create();

				// Same filter as the prepare query: only objects without the
				// FromRelationshipKernel access entry, so objects migrated above or in earlier
				// runs are not returned again.
				try (QueryIterator itr = QueryParams.getParams()
						.setWhereExpression(WhereClause + " && !(access ~~ *FromRelationshipKernel)")
						.setVaultPattern(VaultPattern)
						.setTypePattern("PLMPort,PLMConnection")
						.setNamePattern("*")
						.setRevisionPattern("*")
						.setSelectStatements(SelectPO)
						.exec(context)) {
					// Separate count of the same objects, used only for the printed metrics; the
					// loop below is driven by the iterator and nb.
					int TogoNb = Integer.parseInt(MqlUtil.mqlCommand(context, "eval expr \"count true\" on temp query bus PLMPort,PLMConnection * * vault vplm,vplm_archive where \"policy matchlist  'VPLM_SMB_PORT_Definition,VPLM_SMB_PORT_Evaluation,VPLM_SMB_PORT_Resource,VPLM_SMB_CX_ActionApplicability,VPLM_SMB_CX_ActionAttachments,VPLM_SMB_CX_ActionImplementation,VPLM_SMB_CX_ActionInputs,VPLM_SMB_CX_Definition,VPLM_SMB_CX_DesignPrj,VPLM_SMB_CX_DesignWS,VPLM_SMB_CX_Evaluation,VPLM_SMB_CX_Management,VPLM_SMB_CX_PostIt_Management,VPLM_SMB_CX_PostIt_Management_WithRevSeq,VPLM_SMB_CX_Resource,VPLM_SMB_CX_Task_Management,VPLM_SMB_CX_Task_Management_WithRevSeq,VPLM_PosDeliverableCnx' ',' && !(access ~~ *FromRelationshipKernel)\"").trim());
					int Finalized=TogoNb;
					int NbIter = limit;

					// Finalized becomes the limit only when a positive limit is below the count.
					// Example: count 30000 and limit 12000 give 12000; limit -1 keeps 30000.
					if (NbIter < TogoNb) {
						if (NbIter >0) {
							Finalized=NbIter;
						}
					} 

					// Ceiling division: 12000 / 10000 = 1, and 1 * 10000 != 12000, so 2 jobs.
					NbIter=Finalized / LimitJobs;
					if (NbIter * LimitJobs != Finalized) {
						NbIter++;
					}

					//Metrics							
					System.out.println(" ");
					if (Finalized ==0) {
						System.out.println("No PORT & CX to migrate");
					}
					else {
						System.out.println("Total number of PORT & CX to migrate: " + TogoNb);					
						if (limit >0) {
							System.out.println("  -> only " + limit + " are migrated");
						}
						System.out.println(" ");						
						if (NbIter == 1) {
							System.out.println("Migration is split into " + NbIter + " job of " + Finalized + " objects");
						}
						else {
							System.out.println("Migration is split into " + NbIter + " jobs of " + LimitJobs + " objects (max)");
						}				
					}				
					
					// With limit -1 every returned object is taken; otherwise the loop stops once
					// nb reaches the limit.
					while (itr.hasNext() && ((nb < limit) || (limit ==-1))) {
						nb++;
						BusinessObjectWithSelect object = (BusinessObjectWithSelect) itr.next();
						tempList.add(object.getSelectData("physicalid"));
						// A full batch of LimitJobs ids is migrated, then the list is emptied;
						// doSet only reassigns its own parameter, so this clear is what resets the
						// list.
						if (tempList.size() >= LimitJobs) {
							doSet(ctxFrame,tempList,step);
							tempList.clear();
						}
					}
					
					// Migrates the last partial batch, if any.
					if (tempList.size() > 0) {
						doSet(ctxFrame,tempList,step);
						tempList.clear();
					}				
					
					// Skipped when nothing was migrated in this run or when -no_accesslist_update
					// was passed; the update runs as one temp query over PLMPort and PLMConnection
					// in the two vaults with size 500.
					if (Accesslistupdate ==1 && nb > 0) {
						Date startupdate = new Date();
						String UpdateCommand="update accesslist on temp query bus $1 $2 $3 vault $4 size $5";
						MQLCommand.exec(context, UpdateCommand, "PLMPort,PLMConnection", "*", "*", VaultPattern,"500");
						long millis = (new Date()).getTime() - startupdate.getTime();
						System.out.println(" ");
						dislayElapsTime(" - Accesslist update done in %s",millis);			    	
					}
					long millis = (new Date()).getTime() - startwork.getTime();
					System.out.println(" ");
					dislayElapsTime(" -> Total migration done in %s",millis);
				} //end try on objects
			}
			finally {			 
				//Restore baseline ini var
				if (!"".equals(SaveMXCHANGEMODIFIEDDATES)) {
					MqlUtil.mqlCommand(context,"set system inivar set MX_CHANGE_MODIFIED_DATES " + SaveMXCHANGEMODIFIEDDATES);
				}
				if (!"".equals(SaveMXCHANGECESTAMP)) {			
					MqlUtil.mqlCommand(context,"set system inivar set MX_CHANGE_CESTAMP " + SaveMXCHANGECESTAMP);
				}
				if (!"".equals(SaveMXSECURITYOV)) {		
					MqlUtil.mqlCommand(context,"set system inivar set MX_ENABLE_SECURITY_INDEX_COMPOSEE_OV_SHARING " + SaveMXSECURITYOV);
				 }
			}
		}
		 /*************************
		  * Preparing
		  *************************/
		else{			
			// 10000 fits in a short; it is both the query find limit and the loop bound, so a
			// prepare run fills the set with at most 10000 ids in a single doPrepInitSet call.
			short limResult = (short) LimitJobs;
			
			try (QueryIterator itr = QueryParams.getParams()
						.setWhereExpression(WhereClause + " && !(access ~~ *FromRelationshipKernel)")
						.setVaultPattern(VaultPattern)
						.setTypePattern("PLMPort,PLMConnection")
						.setNamePattern("*")
						.setRevisionPattern("*")
						.setSelectStatements(SelectPO)
						.setFindLimit(limResult)
						.exec(context)) {
					Context ctxFrame = context.getFrameContext();
					StringList tempList = StringList.create();

					while(itr.hasNext() && (nb < limResult)) {
						nb++;
						BusinessObjectWithSelect object = (BusinessObjectWithSelect) itr.next();
						tempList.add(object.getSelectData("physicalid"));
						if (tempList.size() == limResult) {
							doPrepInitSet(ctxFrame,tempList);
							tempList.clear();
						}
					}
					if (tempList.size() > 0) {
						doPrepInitSet(ctxFrame,tempList);
						tempList.clear();
					} 
				}
				// Prints a notice when the query found nothing; no set is created or replaced in
				// that case.
				if (nb == 0) {System.out.println(" -> No object to migrate.");
							System.out.println(" -> Launching \"exec program PortCxMigration -migrate\" is meaningless."); 
				}

		} 

 }

	/**
	 * Replaces the set with one holding the given ids: setupSet deletes any existing set and
	 * creates an empty one, then the ids are added in chunks of 1000, each passed to execForCommit
	 * in an update transaction of commit size 1. The list is rebuilt locally, so the caller's list
	 * keeps its contents until the caller clears it.
	 */
	private void doPrepInitSet(Context context, StringList tempList) throws Exception {
		int Start = 0;
		Date startwork2;
		
		if (tempList.size() > 0) {
			//add object to initialize internal set
			try(TransactionParameters.SelfClosingTransaction tx = TransactionParameters.getParams().update()
					.setCommitSize(1)
					.start(context))
			{
			    startwork2 = new Date();
				int SetSize=tempList.size();
				tx.execForCommit(() -> setupSet(context, SetSize));

				while (tempList.size() >0) {
		    		// Start stays 0, so each pass takes up to 1000 ids from the head and keeps the
		    		// rest; 2300 ids give chunks of 1000, 1000 and 300.
		    		int End = tempList.size() < (Start + 1000) ? tempList.size() : Start + 1000;
		    		StringList tempList2 = StringList.create(tempList.subList(Start, End));					
		    		tempList = StringList.create(tempList.subList(End));
		    		String tempIds=tempList2.join(",");
		    		tx.execForCommit(() -> MQLCommand.exec(context, "mod set $1 add businessobject $2", SetName,tempIds));
		    	}
		    	long millis = (new Date()).getTime() - startwork2.getTime();

				System.out.println(" ");
				dislayElapsTime("Preparing initial set done in %s",millis);
				System.out.println(" ");
		    }
	    }
	}

	/**
	 * Migrates one batch: recreates the set, adds the ids in chunks of 1000, runs the transition
	 * command on the set, then deletes the set. The list parameter is only reassigned, so the
	 * caller's list is not emptied here.
	 */
	private void doSet(Context context, StringList tempList, String step) throws Exception {
		int Start;
		Date startwork2;
		long millis;
		
		if (tempList.size() > 0) {
			Start = 0;
			
			try(TransactionParameters.SelfClosingTransaction tx = TransactionParameters.getParams().update()
					.setCommitSize(1)
					.start(context)) {
		    	startwork2 = new Date();				
		    	// One job number per batch, continuing after the number used for the prepared set.
		    	IterSet=IterSet+1;
				
		    	int SetSize=tempList.size();
				tx.execForCommit(() -> setupSet(context, SetSize));

		    	while (tempList.size() >0) {
		    		int End = tempList.size() < (Start + 1000) ? tempList.size() : Start + 1000;
		    		StringList tempList2 = StringList.create(tempList.subList(Start, End));					
		    		tempList = StringList.create(tempList.subList(End));
		    		String tempIds=tempList2.join(",");
		    		tx.execForCommit(() -> MQLCommand.exec(context, "mod set $1 add businessobject $2", SetName,tempIds));
		    	}

		    	millis = (new Date()).getTime() - startwork2.getTime();
				System.out.println(" ");
				dislayElapsTime(" - " + Integer.toString(IterSet) + " - Creating set done in %s",millis);

				startwork2 = new Date();
				
				String MigrationExpression = "transition composee add access set " + SetName + " as read,show,checkout for FromRelationshipKernel logeventsoff updatesovoff norelcomposer";

				// Runs directly inside the open transaction rather than through execForCommit.
				MQLCommand.exec(context,MigrationExpression);

				millis = (new Date()).getTime() - startwork2.getTime();
				dislayElapsTime(" - " + Integer.toString(IterSet) + " - Migrating " + Integer.toString(SetSize) + " PORT and CX objects done in %s",millis);
				// tempList has been emptied by the chunk loop, so this is 0 and setupSet deletes
				// the set without recreating it.
				int RemainingSize=tempList.size();
				tx.execForCommit(() -> setupSet(context, RemainingSize));

			}
		}
	}

	/**
	 * to set up a internal set to host object to migrate
	 * if set exists, it is deleted
	 * it is then recreated empty only if SetNb is greater than zero
	 * @param context the eMatrix <code>Context</code> object
	 * @param SetNb number of object to inject in set
	 */	
	private void setupSet(Context context, int SetNb) throws MatrixException {
		// Deletes the set if one of that name is listed, then recreates it empty only when SetNb
		// is positive; callers pass 0 to just remove it, and fill a new one with mod set commands.
		MQLExecWithBindParams mql = MQLExecWithBindParams.getParams()
				.setCmd("list set $1")
				.setArgs(SetName)		
				.setSelects("name");
		StringList list = mql.execList(context);
		int SetSize= list.size();
		
		if (SetSize >0) {
			MQLCommand.exec(context,"delete set " + SetName);
		}
		if (SetNb >0) {
			MQLCommand.exec(context, "add set $1", SetName);
		}
	}
	
	/**
	 * to display elapse time 
	 * Format is display in x days x hours x minutes x seconds and x milliseconds
	 * if 0 item are not displayed
	 * @param UOwhat string to display (time take by operation %s, format option)
	 * @param millis time expressed in milliseconds
     */
	private void dislayElapsTime(String UOwhat, long millis) {
	    // Splits millis into days, hours, minutes, seconds and milliseconds, subtracting the
	    // larger units at each step. Example: 3723004 ms gives 0 days, 1 h, 2 min, 3 s and 4 ms.
	    long jours = TimeUnit.MILLISECONDS.toDays(millis);
	    
	    long daysInHours = jours * 24;
	    long daysInMinutes = daysInHours * 60;
	    long daysInSeconds = daysInMinutes * 60;
	    long daysInMillis = daysInSeconds * 1000;

	    long hours = TimeUnit.MILLISECONDS.toHours(millis) - daysInHours;
	    long hoursInMinutes = hours * 60;
	    long hoursInSeconds = hoursInMinutes * 60;
	    long hoursInMillis = hoursInSeconds * 1000;

	    long minutes = (TimeUnit.MILLISECONDS.toMinutes(millis) - daysInMinutes) - hoursInMinutes;
	    long minutesInSeconds = minutes * 60;
	    long minutesInMillis = minutesInSeconds * 1000;

	    long seconds = (TimeUnit.MILLISECONDS.toSeconds(millis) - daysInSeconds) - hoursInSeconds - minutesInSeconds;
	    long secondsInMillis = seconds * 1000;
	    long remainingMillis = (TimeUnit.MILLISECONDS.toMillis(millis) - daysInMillis) - hoursInMillis - minutesInMillis - secondsInMillis;
	    
	    String stjours = Long.toString(jours);
	    String sthours = Long.toString(hours);
	    String stminutes = Long.toString(minutes);
	    String stseconds = Long.toString(seconds);
	    String stme = Long.toString(remainingMillis);
	    String strmillis;
	    // Output starts at the largest non-zero unit and lists every smaller unit, zeros included,
	    // so 3723004 ms prints "1h 2min 3s 4ms" and 3600000 ms prints "1h 0min 0s 0ms"; under one
	    // second only milliseconds are shown.
	    if (!"0".equals(stjours)) { strmillis = String.format("%sdays %sh %smin %ss %sms", stjours, sthours, stminutes, stseconds, stme);}
	    else {
		    if (!"0".equals(sthours)) { strmillis = String.format("%sh %smin %ss %sms", sthours, stminutes, stseconds, stme);}
		    else {
			    if (!"0".equals(stminutes)) {strmillis = String.format("%smin %ss %sms", stminutes, stseconds, stme);}
				else {
					if (!"0".equals(stseconds)) {strmillis = String.format("%ss %sms", stseconds, stme);}
					else {strmillis = String.format("%sms", stme);}
				}
		    }
	    }
    	// UOwhat is used as a format string whose one %s receives the formatted duration.
    	System.out.println(String.format(UOwhat, strmillis));
	}
	}
