/*
 * Switches and reports a server's revision-management setup by writing and reading three named
 * expressions and one property on eight policies through MQL commands. Each supported mode is a
 * row of SETUP_VALUES: setRevMode writes a row's values, and getRevMode reads the current values
 * back and matches them against the rows. resetStack and get3DPartPolicy build on those reads.
 * setVGStack puts the native client expression into a stacking state marked by the ExtRev
 * expression, and setRevMode leaves the native expression alone while that marker does not read
 * "false". The constructor must run first because it fills the static _trace and _ExtRev flags
 * that the other methods consult.
 */
import com.dassault_systemes.knowledge_itfs.KweInterfacesServices;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;
import matrix.util.MatrixException;

public class TeamSecuritySetup_mxJPO
{
    /**
     * MQL command templates whose $1, $2 and $3 placeholders are filled, in order, from the
     * String[] passed with them to MqlUtil.mqlCommand, so each call site must pass its arguments
     * in placeholder order.
     */
    public static final String MOD_EXPR = "modify expression $1 value $2";
    public static final String PRT_EXPR = "print expression $1 select $2 dump";
    public static final String LST_EXPR = "list expression $1";

    public static final String EXPR_AUTH = "EnableMinorRevisionAuthoringCommands";
    public static final String EXPR_POL  = "MinorRevisionPolicyChoice";
    public static final String EXPR_NAT  = "NativeClientRevisionAuthoringOnServer";
    /**
     * This expression may not exist on a given server; the constructor checks for it, and
     * setRevMode and getRevMode read it only when it was found.
     */
    public static final String EXPR_NAT_EXT  = "NativeClientRevisionAuthoringOnServer_ExtRev";

    public static final String MOD_POLICY_ADD = "modify policy $1 property $2 value $3";
    public static final String PRT_POLICY     = "print policy $1 select $2 dump" ;

	/**
	 * The eight policies that setRevMode writes and getRevMode reads. getRevMode's trace dump
	 * labels entries 0 to 7 by this order, so reordering or resizing the array also needs that
	 * dump changed. setRevMode also refuses any of these names as its explicit policy argument.
	 */
	public static final String[] POLICY_NAME = {
                                                   "VPLM_SMB_Definition",
                                                   "VPLM_SMB_Definition_MajorRev",
                                                   "VPLM_SMB_Definition_Document",
                                                   "VPLM_SMB_Definition_Document_MajorRev",
                                                   "VPLM_SMB_Evaluation",
                                                   "VPLM_SMB_Evaluation_MajorRev",
                                                   "VPLM_SMB_Resource",
                                                   "VPLM_SMB_Resource_MajorRev"
                                               } ;

    public static final String POLICY_PROP_NAME  = "IPML.VersionBranchGeneratorMode";
    public static final String POLICY_PROP_VAL   = "PrimarySequence";
    public static final String POLICY_PROP_VAL_SW = "PrimarySequenceSW";
    /**
     * Selectable passed to PRT_POLICY to read back the value of the generator-mode property
     * written with MOD_POLICY_ADD.
     */
    public static final String ATTR_PROP_NAME  = "property[" + POLICY_PROP_NAME + "].value";

    public static final String ATTR_VAL = "value" ;

    public static final String EMPTY_STR = "";
    public static final String TRUE_STR  = "true";
    public static final String FALSE_STR = "false";

    public static final String PLMQL = "FULL_PLMQL";
    public static final String AUTHO = "AUTHORING_ENOVersioning";

	public static final String TRACE_TYPE = "type";
    public static final String TRACE_VAL= "revmode";

    /**
     * Column 0 is the exact, case-sensitive mode text that callers pass and getRevMode returns.
     * Across rows, the triples formed by columns 1 to 3 are all distinct, so at most one row can
     * match a given read-back state.
     */
    public static final String[][] SETUP_VALUES = {
                                                    // { Mode ident; EXPR_AUTH; EXPR_POL; POLICY_PROP_NAME value; EXPR_NAT }
                                                    { "1", FALSE_STR, FALSE_STR, EMPTY_STR, PLMQL },
                                                    { "2", TRUE_STR, TRUE_STR, EMPTY_STR, PLMQL },
                                                    { "3", FALSE_STR, FALSE_STR, POLICY_PROP_VAL, AUTHO },
                                                    { "4", FALSE_STR, TRUE_STR, POLICY_PROP_VAL, AUTHO },
                                                    { "5", FALSE_STR, TRUE_STR, EMPTY_STR, PLMQL },
                                                    { "SW_WithoutMinorCmd", FALSE_STR, TRUE_STR, POLICY_PROP_VAL_SW, PLMQL },
                                                    { "SW_WithMinorCmd", TRUE_STR, TRUE_STR, POLICY_PROP_VAL_SW, PLMQL }
                                                } ;   
                                                
    /**
     * Static flags overwritten by every constructor call and shared by all instances; _trace gates
     * every console message except stack traces, so with tracing off the methods report only
     * through return values.
     */
    public static boolean _trace = false;                                            
    public static boolean _ExtRev = false;        

    /**
     * Sets tracing from the server's trace settings and records whether the ExtRev expression
     * exists; nothing in args is read.
     */
    public TeamSecuritySetup_mxJPO(Context context, String[] args) throws Exception
    {
        boolean trace= false;

        String resTrace= MqlUtil.mqlCommand(context, "print trace");
        String[] resTraceTab= resTrace.split("\n");
        for( int iter=0; iter < resTraceTab.length; iter++ ) {
            // Both substrings need only appear somewhere on the same line, in any letter case,
            // because the line is lowercased first; for example a line containing "Type" and
            // "RevMode" turns tracing on.
            if( resTraceTab[iter].toLowerCase().indexOf( TRACE_TYPE ) != -1
                &&
                resTraceTab[iter].toLowerCase().indexOf( TRACE_VAL ) != -1 )
            {
                trace= true;
            }
        }

        _trace = trace;
        
        // Is "NativeClientRevisionAuthoringOnServer_ExtRev" expression defined?
        _ExtRev = false;
        String resList = MqlUtil.mqlCommand( context, LST_EXPR, new String[] { EXPR_NAT_EXT } );

        // Listing an existing expression prints its name, so only that exact trimmed output sets
        // the flag; empty or other output leaves it false.
        if( EXPR_NAT_EXT.equals( resList.trim() ) ) {
            _ExtRev = true;
        }
    }



    /**
     * This method is used to setup the revision managemnt mode for definition minor revision
     * It will set up below:
     *    Minor Revision Authoring Enabled - Expression
     *    Native Client Revision Authoring Enabled - Expression
     *    VCVersion Generator Mode Property - Policy
     * 
     * @param context
     * @param args
     * @throws Exception
     */
    public int setRevMode(Context context, String[] args)
            throws Exception
    {
        // Returns 0 after a successful switch, and 1 for a wrong argument count, a forbidden
        // policy, a policy given with the wrong mode, an unknown mode or a MatrixException.
        try {
    		if( (args!= null) &&  ((args.length == 1) || args.length ==2) )
            {
                String mode = args[0].trim();
                String policy = EMPTY_STR;
                if( args.length == 2 ) {
                    if( !args[1].trim().isEmpty() ) {
                        policy = args[1].trim();
                    }
                }
                
                // An empty policy never matches here because the set holds only the eight standard
                // names.
                if( Stream.of( POLICY_NAME ).collect( Collectors.toSet()).contains(policy) ) {
                    if( _trace ) {
                        System.out.println( "\n\n  -> Error: IRPC policy as input is forbidden\n\n" );
                    }
                    return 1;
                }
                
                // Checked before any write, so for example "4" with a policy returns 1 with
                // nothing changed, while "3" with a policy proceeds.
                if( !policy.isEmpty() && !"1".equals( mode ) && !"3".equals( mode ) ) {
                    if( _trace ) {
                        System.out.println( "\n\n  -> Error: Policy \"" + policy + "\" can only be used with mode 1 or 3\n\n" );
                    }
                    
                    return 1;
                }
                    
                boolean modeFound = false;
                // The loop does not stop at a match, but mode texts are unique, so at most one row
                // triggers writes.
                for( int i=0; i< SETUP_VALUES.length; i++ ) {
                    if( mode.equals(SETUP_VALUES[i][0]) ) {
                        modeFound = true;
                        if( _trace && !policy.isEmpty() ) {
                            System.out.println("\n\n  -> Setting up mode "+mode+" for policy \"" + policy + "\"...");
                        }
                        else if( _trace ) {
                            System.out.println("\n\n  -> Setting up mode "+mode+"...");
                        }

                        // EXPR_AUTHO
                        MqlUtil.mqlCommand(context, MOD_EXPR, new String[] { EXPR_AUTH, SETUP_VALUES[i][1]});

                        // EXPR POL
                        MqlUtil.mqlCommand(context, MOD_EXPR, new String[] { EXPR_POL, SETUP_VALUES[i][2]});

                        // EXPR_NAT
                        // Read "NativeClientRevisionAuthoringOnServer_ExtRev" only when it exists
                        String res = _ExtRev ? MqlUtil.mqlCommand( context, PRT_EXPR, new String[] { EXPR_NAT_EXT, ATTR_VAL }) : FALSE_STR;

                        // EXPR_NAT is rewritten unless the ExtRev expression exists and reads
                        // other than "false"; while stacking is on, its AUTHO value is kept.
                        if( FALSE_STR.equals( res.trim() ) ) {
                            // ExtRev extension is not activated, we modify the native script
                            MqlUtil.mqlCommand(context, MOD_EXPR, new String[] { EXPR_NAT, SETUP_VALUES[i][4]} );
                        }

                        // SW / policy
                        if( !policy.isEmpty() ) {
                            // With an explicit policy, only that policy is written and the eight
                            // standard ones keep their old values.
                            MqlUtil.mqlCommand(context, MOD_POLICY_ADD, new String[] { policy, POLICY_PROP_NAME, SETUP_VALUES[i][3] });
                        }
                        else {
                            // Example: mode "SW_WithMinorCmd" puts PrimarySequenceSW on
                            // VPLM_SMB_Definition and empties the other seven; mode "4" puts
                            // PrimarySequence on all eight; modes 1, 2 and 5 empty all eight.
                            for( int j= 0; j< POLICY_NAME.length; j++ ) {
                                // SW modes are recognised by the "SW_" prefix in the mode text,
                                // not by the column 3 value.
                                if( SETUP_VALUES[i][0].indexOf("SW_") != -1 ) {
                                    if( "VPLM_SMB_Definition".equals(POLICY_NAME[j]) ) {
                                        MqlUtil.mqlCommand(context, MOD_POLICY_ADD, new String[] { POLICY_NAME[j], POLICY_PROP_NAME, SETUP_VALUES[i][3] });
                                    }
                                    else {
                                        MqlUtil.mqlCommand(context, MOD_POLICY_ADD, new String[] { POLICY_NAME[j], POLICY_PROP_NAME, EMPTY_STR });
                                    }
                                }
                                else {
                                    MqlUtil.mqlCommand(context, MOD_POLICY_ADD, new String[] { POLICY_NAME[j], POLICY_PROP_NAME, SETUP_VALUES[i][3] });
                                }
                            }
                        }

                        // Invalid cache
                        if( !KweInterfacesServices.invalidateBLcache(context) ) {
                            // Thrown only after every expression and policy write has been done;
                            // the catch below turns it into a return of 1 with those settings
                            // already changed.
                            throw new MatrixException("BL cache reset failed.");
                        }

                        if( _trace ) {
                            System.out.println("  -> Done\n\n");
                        }
                    }        
                }
                
                // Unsupported mode
                if( !modeFound ) {
                    if( _trace ) {
                        System.out.println( "\n\n  -> Supported mode are: 1,2,3,4,5,SW_WithoutMinorCmd or SW_WithMinorCmd\n\n" );
                    }
        			return 1;
        		}
        	}
            
            // Usage...
            else {
                if( _trace ) {
            	    System.out.println( "\n\n  -> Usage: exec program TeamSecuritySetup -method setRevMode <mode> <policy name (optional)>\n            <mode> is 1,2,3,4,5,SW_WithoutMinorCmd or SW_WithMinorCmd\n\n" );
                }
		        return 1;
            }
    	}
        catch( MatrixException e ) {
    		// The stack trace is printed whether or not tracing is on.
    		e.printStackTrace( System.out );
            return 1;
    	}

    	return 0;
    }



	/**
	 * Returns the matching mode text, "UnknownSetup" when no row fits, or "InternalError" on a
	 * MatrixException; args are not read.
	 */
	public String getRevMode(Context context, String[] args)
            throws Exception
    {
        String revMode = "UnknownSetup";

        try
        {
            boolean revModeFound = false;
            boolean foundSW = false;
            String[] polPropList = new String[POLICY_NAME.length];

            // These outputs are compared exactly as the command returns them, without trimming,
            // against the SETUP_VALUES text.
            String authoExpe = MqlUtil.mqlCommand(context, PRT_EXPR, new String[] { EXPR_AUTH, ATTR_VAL } );
            String polExpe = MqlUtil.mqlCommand(context, PRT_EXPR, new String[] { EXPR_POL, ATTR_VAL }) ;
            String natExpe = MqlUtil.mqlCommand(context, PRT_EXPR, new String[] { EXPR_NAT, ATTR_VAL }) ;

            String natExtExpe = FALSE_STR;
            // When the ExtRev expression is absent, natExtExpe stays "false", so the EXPR_NAT
            // value must match the row itself.
            if( _ExtRev ) {
                // Check if native script expression is modified
                natExtExpe = MqlUtil.mqlCommand(context, PRT_EXPR, new String[] { EXPR_NAT_EXT, ATTR_VAL }) ;
            }
            
            // find all policy value
            for( int i= 0; i < POLICY_NAME.length; i++ ) {
                polPropList[i] = MqlUtil.mqlCommand(context, PRT_POLICY, new String[] { POLICY_NAME[i], ATTR_PROP_NAME });
                // Any one policy carrying the SW value allows a mixed set of policy values to pass
                // the check below.
                if( polPropList[i].equals( POLICY_PROP_VAL_SW) ) {
                    foundSW = true;
                }
            }

            // Either all policies have the same mode set, or the SW mode is set on one of them
            if( ((Arrays.stream( polPropList ).distinct().count() == 1) || (foundSW)) ) {
                for( int i=0; i< SETUP_VALUES.length; i++ ) {
                    // When the ExtRev expression reads "true", the EXPR_NAT column is not checked,
                    // because setVGStack overwrites that expression regardless of mode.
                    if(
                        authoExpe.equals( SETUP_VALUES[i][1] )
                        &&
                        polExpe.equals( SETUP_VALUES[i][2] )
                        &&
                        (
                            natExpe.equals( SETUP_VALUES[i][4] )
                            ||
                            TRUE_STR.equals( natExtExpe )   // Check if modification of native script expression has been done
                        )
                        &&                        
                        polPropList[0].equals( SETUP_VALUES[i][3] )
                      )
                    {
                        revMode = SETUP_VALUES[i][0];
                        if( _trace ) {
                            System.out.println( "\n\n  -> mode " + revMode + " is active\n\n" );
                        }
                        revModeFound = true;
                    }
                }
            }

            // Dumps every value read so an unmatched setup can be compared by hand with
            // SETUP_VALUES.
            if( !revModeFound && _trace ) {      
                System.out.println( "\n\n  -> Unknown mode" );                
                System.out.println( "     - " + EXPR_AUTH + "          " + ATTR_VAL + ": " + authoExpe );
                System.out.println( "     - " + EXPR_POL  + "                     " + ATTR_VAL + ": " + polExpe  );
                System.out.println( "     - " + EXPR_NAT +  "         " + ATTR_VAL + ": " + natExpe  );
                System.out.println( "     - " + EXPR_NAT_EXT +  "  " + ATTR_VAL + ": " + natExtExpe );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Def)         " + ATTR_VAL + ": " + polPropList[0] );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Def-Maj)     " + ATTR_VAL + ": " + polPropList[1] );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Def_Doc)     " + ATTR_VAL + ": " + polPropList[2] );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Def_Doc-Maj) " + ATTR_VAL + ": " + polPropList[3] );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Eval)        " + ATTR_VAL + ": " + polPropList[4] );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Eval-Maj)    " + ATTR_VAL + ": " + polPropList[5] );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Res)         " + ATTR_VAL + ": " + polPropList[6] );
                System.out.println( "     - " + POLICY_PROP_NAME + " (Res-Maj)     " + ATTR_VAL + ": " + polPropList[7] + "\n\n" );
            }
        }
        catch( MatrixException e ) {
            e.printStackTrace(System.out);
            return "InternalError";
        }

        return revMode;
    }



  	/**
  	 * Retrieve the actual policy to be used for creation of 3D Part
  	 *
  	 * @param context
  	 * @param args
  	 * @return the policy name, or "InternalError" on failure
  	 * @throws Exception
  	 */
    public String get3DPartPolicy( Context context, String[] args ) throws Exception
    {
        try {
            // Unlike getRevMode, these values are trimmed before comparison.
            String authoVal = MqlUtil.mqlCommand( context, PRT_EXPR, new String[] { EXPR_AUTH, ATTR_VAL } ).trim();
            String polVal = MqlUtil.mqlCommand( context, PRT_EXPR, new String[] { EXPR_POL, ATTR_VAL } ).trim();

            // Both expressions read "false" only in rows 1 and 3, which get the major-revision
            // policy; any other value, including unexpected text, gives VPLM_SMB_Definition.
            if( FALSE_STR.equals( authoVal ) && FALSE_STR.equals( polVal ) ) {
                return "VPLM_SMB_Definition_MajorRev";
            }
            else {
                return "VPLM_SMB_Definition";
            }
        }
        catch( MatrixException e ) {
            e.printStackTrace( System.out );
        }

        return "InternalError";
    }





    /**
     * Activation of VG stacking mode
     * 
     * @param context
     * @param args
     * @throws Exception
     */
    public int setVGStack( Context context, String[] args )
            throws Exception
    {
        // Afterwards setRevMode skips rewriting EXPR_NAT when the ExtRev expression was found,
        // getRevMode ignores EXPR_NAT, and isExtRevActive returns "true". Returns 0 on success, 1
        // on a MatrixException.
        try {
            // EXPR_NAT
            MqlUtil.mqlCommand(context, MOD_EXPR, new String[] { EXPR_NAT, AUTHO } ) ;
            MqlUtil.mqlCommand(context, MOD_EXPR, new String[] { EXPR_NAT_EXT, TRUE_STR } ) ;

            return 0;
        }
        catch (MatrixException e) {
            e.printStackTrace( System.out );
        }

        return 1;
    }


	
    /**
     * This method allow to restore the original native script expression
     * Sets "natExpe" according to actual revision mode and the ExtRev expression to false
     * 
     * @param context
     * @param args
     * @throws Exception
     */
    public int resetStack( Context context, String[] args )
            throws Exception
    {
        try {
            boolean done = false;
            // getRevMode still identifies the mode while stacking is on because it ignores
            // EXPR_NAT when ExtRev reads "true". "UnknownSetup" or "InternalError" match no row,
            // so nothing is written and 1 is returned.
            String revMode = getRevMode( context, null ); 

            for( int i=0; (i< SETUP_VALUES.length) && !done; i++ ) {
                if( revMode.equals( SETUP_VALUES[i][0] ) ) {
                    done = true;

                    // EXPR_NAT update according to actual revision mode
                    MqlUtil.mqlCommand(context, MOD_EXPR, new String[] { EXPR_NAT, SETUP_VALUES[i][4] } ) ;

                    // EXPR_NAT_EXT update to FALSE_STR
                    MqlUtil.mqlCommand(context, MOD_EXPR, new String[] { EXPR_NAT_EXT, FALSE_STR } ) ;
                }                
            }

            if( done ) {
                return 0;
            }
        }
        catch( MatrixException e ) {
            e.printStackTrace( System.out );
        }

        return 1;
    }



	/**
	 * Returns the trimmed expression value itself rather than a boolean: "AUTHORING_ENOVersioning"
	 * after setVGStack or in modes 3 and 4, "FULL_PLMQL" in the other modes, and "" on a
	 * MatrixException.
	 */
	public String isVGStackActive( Context context, String[] args )
            throws Exception
    {
        String response = "";

        try
        {
            response = MqlUtil.mqlCommand(context, PRT_EXPR, new String[] { EXPR_NAT, ATTR_VAL } ).trim();
        }
        catch( MatrixException e ) {
            e.printStackTrace( System.out );
        }

        return response;
    }
	
	
	
	/**
	 * Returns "true" only for the state setVGStack leaves behind, "false" otherwise and "" on a
	 * MatrixException. Unlike setRevMode and getRevMode, it reads the ExtRev expression without
	 * consulting _ExtRev.
	 */
	public String isExtRevActive( Context context, String[] args )
            throws Exception
    {
        String response = FALSE_STR;

        try
        {
            String natExpe = MqlUtil.mqlCommand(context, PRT_EXPR, new String[] { EXPR_NAT, ATTR_VAL } ).trim();            
            String natExtExpe = MqlUtil.mqlCommand(context, PRT_EXPR, new String[] { EXPR_NAT_EXT, ATTR_VAL } ).trim();
                
            if( 
                (natExpe.equals( AUTHO ) ) 
                && 
                (TRUE_STR.equals( natExtExpe ) ) 
            ) {
                response = TRUE_STR;
            }
        }
        catch( MatrixException e ) {
            e.printStackTrace( System.out );
            return "";
        }

        return response;
    }
}
