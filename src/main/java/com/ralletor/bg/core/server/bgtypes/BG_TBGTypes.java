/*
 * Holds the shared registry for the packing layer: numeric tags for the binary stream and for
 * "any" values, a table from Java class names to any-type tags, and a table from short type names
 * to the package or outer-class prefix used to load them. The static initializer fills both tables
 * first, then creates the intern-key list and sets the class loader, so every lookup sees a
 * complete registry once the class has loaded. GetBGClassFor turns a short name into a full name
 * through GetBGFullClassNameFor and then loads it. GetAnyTypeForClass picks the any-type tag for
 * an object. Setters let callers register more names, toggle Date streaming, mark classes whose
 * key strings are interned and swap the loader, all as static state shared by every caller.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Declared abstract and given only static members, so it is used through its class name and never
 * instantiated.
 */
public abstract class BG_TBGTypes {
    public static final int sVersion = 1;
    public static final int sRevision = 0;

    /**
     * Tags for the binary stream: codes 0 to 15 cover primitive and structural entries, and codes
     * from 64 up name composite built-in types; no constant here takes a code from 16 to 63.
     */
    public static final byte sType_TNull = 0;
    public static final byte sType_TInt8 = 1;
    public static final byte sType_TInt16 = 2;
    public static final byte sType_TInt32 = 3;
    public static final byte sType_TInt64 = 4;
    public static final byte sType_TUInt8 = 5;
    public static final byte sType_TUInt16 = 6;
    public static final byte sType_TUInt32 = 7;
    public static final byte sType_TUInt64 = 8;
    public static final byte sType_TBool = 9;
    public static final byte sType_TChar = 10;
    public static final byte sType_TFloat = 11;
    public static final byte sType_TDouble = 12;
    public static final byte sType_IPackable = 13;
    public static final byte sType_Superclass = 14;
    public static final byte sType_Raw = 15;

    public static final byte sType_TAny = 64;
    public static final byte sType_TString = 65;
    public static final byte sType_TFileInfo = 66;
    public static final byte sType_TURL = 67;
    public static final byte sType_TUserInfo = 68;
    public static final byte sType_TDict = 69;
    public static final byte sType_TArray = 70;
    public static final byte sType_TList = 71;
    public static final byte sType_TTime = 72;
    public static final byte sType_TTree = 73;
    /**
     * Casting 255 to byte stores -1, so a reader must compare against this constant as a signed
     * byte, not as the int 255.
     */
    public static final byte sType_EndOfPackable = (byte) 255;
    /**
     * Any-value tags use their own numbering, with 0 for illegal and 1 for null, which shifts each
     * primitive up by one from its sType_ code (sType_TInt8 is 1, sAnyType_TInt8 is 2); the two
     * sets must not be mixed.
     */
    public static final byte sAnyType_Illegal = 0;
    public static final byte sAnyType_Null = 1;
    public static final byte sAnyType_TInt8 = 2;
    public static final byte sAnyType_TInt16 = 3;
    public static final byte sAnyType_TInt32 = 4;
    public static final byte sAnyType_TInt64 = 5;
    public static final byte sAnyType_TUInt8 = 6;
    public static final byte sAnyType_TUInt16 = 7;
    public static final byte sAnyType_TUInt32 = 8;
    public static final byte sAnyType_TUInt64 = 9;
    public static final byte sAnyType_TBool = 10;
    public static final byte sAnyType_TChar = 11;
    public static final byte sAnyType_TFloat = 12;
    public static final byte sAnyType_TDouble = 13;
    public static final byte sAnyType_TPointer = 14;
    public static final byte sAnyType_TCPointer = 15;
    public static final byte sAnyType_InterfacePtr = 16;
    public static final byte sAnyType_CInterfacePtr = 17;
    public static final byte sAnyType_IPackable = 18;
    /**
     * 123 and 125 are the character codes of the two brace strings below; StreamTokenizer reports
     * a single ordinary character as its code in ttype, so parsers can switch on these ints
     * directly.
     */
    public static final int sType_BegOfHumanReadable = 123;
    public static final int sType_EndOfHumanReadable = 125;
    public static final String sType_BegOfHumanReadableS = "{";
    public static final String sType_EndOfHumanReadableS = "}";


    public static final String sPackage = "com.ralletor.bg.core.server.bgtypes.";
    /**
     * Raw table from a fully qualified class name to a Byte any-type tag; GetAnyTypeForClass casts
     * its values back to Byte.
     */
    private static Hashtable sAnyTypes;
    /**
     * Maps an interned short type name to the prefix that GetBGFullClassNameFor puts in front of
     * it, either a package ending in "." or an outer class ending in "$".
     */
    private static Hashtable<String, String> sPackageTypes;
    /**
     * Class names whose key strings should be interned, as queried by GetInternKeyStringsForClass.
     */
    private static Vector<String> sInternKeyStringsForClass;
    /**
     * While false, only objects whose runtime class is exactly java.util.Date count as packable
     * dates, through the sAnyTypes entry; subclasses of Date count only when this is true.
     */
    private static boolean sStreamAnyDateClass = false;
    /**
     * Loader used by GetBGClassFor; it starts as this class's own loader and can be replaced
     * through SetClassLoader.
     */
    private static ClassLoader sClassLoader;

    static {
        final String javaLangPrefix = "java.lang.";
        final String javaUtilPrefix = "java.util.";

        // Only exact runtime class names match this table; a subclass of a listed class falls
        // through to the later checks in GetAnyTypeForClass.
        sAnyTypes = new Hashtable<>(16);
        sAnyTypes.put(BG_TUInt8.class.getName(), new Byte(sAnyType_TUInt8));
        sAnyTypes.put(BG_TUInt16.class.getName(), new Byte(sAnyType_TUInt16));
        sAnyTypes.put(BG_TUInt32.class.getName(), new Byte(sAnyType_TUInt32));
        sAnyTypes.put(BG_TUInt64.class.getName(), new Byte(sAnyType_TUInt64));

        sAnyTypes.put(javaLangPrefix + "Byte", new Byte(sAnyType_TInt8));
        sAnyTypes.put(javaLangPrefix + "Short", new Byte(sAnyType_TInt16));
        sAnyTypes.put(javaLangPrefix + "Integer", new Byte(sAnyType_TInt32));
        sAnyTypes.put(javaLangPrefix + "Long", new Byte(sAnyType_TInt64));
        sAnyTypes.put(javaLangPrefix + "Boolean", new Byte(sAnyType_TBool));
        sAnyTypes.put(javaLangPrefix + "Character", new Byte(sAnyType_TChar));

        sAnyTypes.put(javaLangPrefix + "Float", new Byte(sAnyType_TFloat));
        sAnyTypes.put(javaLangPrefix + "Double", new Byte(sAnyType_TDouble));

        // Collections, strings and dates are tagged as packables rather than primitive any-values;
        // because GetAnyTypeForClass maps every List to the Vector key and every Map to the
        // Hashtable key, these two entries cover all lists and maps.
        sAnyTypes.put(javaUtilPrefix + "Hashtable", new Byte(sAnyType_IPackable));
        sAnyTypes.put(javaUtilPrefix + "Vector", new Byte(sAnyType_IPackable));
        sAnyTypes.put(javaLangPrefix + "String", new Byte(sAnyType_IPackable));

        sAnyTypes.put(javaUtilPrefix + "Date", new Byte(sAnyType_IPackable));

        // Must exist before the first RegisterBGType call below, which writes into it.
        sPackageTypes = new Hashtable<>(10);

        // com.ralletor.bg.core.server.configserver Internal types
        RegisterBGType("CFS_TLink", "com.ralletor.bg.core.server.configserver.");

        // com.ralletor.bg.core.server.ticket Internal types
        final String ticP = "com.ralletor.bg.core.server.ticket.";
        RegisterBGType("AT_TTicket", ticP);
        RegisterBGType("AT_TInfo", ticP);
        RegisterBGType("AT_TPublicParameterGroup", ticP);
        RegisterBGType("AT_TPublicParameter", ticP);
        RegisterBGType("AT_TRestrictedValue", ticP);
        RegisterBGType("AT_TSimpleType", ticP);
        RegisterBGType("AT_TUnitType", ticP);
        RegisterBGType("AT_TRPCType", ticP);
        RegisterBGType("AT_TURLType", ticP);
        RegisterBGType("AT_TListType", ticP);
        RegisterBGType("AT_TCustomSettingsType", ticP);
        RegisterBGType("AT_TInkSelectionType", ticP);
        RegisterBGType("AT_TPopupType", ticP);
        // com.ralletor.bg.core.server.gen.db ...
        // ...Generic DataBase types
        RegisterBGType("DB_TFilter", "com.ralletor.bg.core.server.gen.db.");
        RegisterBGType("DB_TFilterSet", "com.ralletor.bg.core.server.gen.db.");
        RegisterBGType("DB_TOrderBy", "com.ralletor.bg.core.server.gen.db.");

        // com.ralletor.bg.core.server.gen.mail Internal types
        RegisterBGType("M_TMsg", "com.ralletor.bg.core.server.gen.mail.");
        RegisterBGType("M_TBytesDataSource", "com.ralletor.bg.core.server.gen.mail.");

        // com.ralletor.bg.core.server.elm.job Internal types
        RegisterBGType("J_TJobWrapper", "com.ralletor.bg.core.server.elm.job.");
        RegisterBGType("J_TOrderWrapper", "com.ralletor.bg.core.server.elm.job.");
        RegisterBGType("J_TCatWrapper", "com.ralletor.bg.core.server.elm.job.");
        RegisterBGType("J_TJobParamWrapper", "com.ralletor.bg.core.server.elm.job.");
        RegisterBGType("J_TInkWrapper", "com.ralletor.bg.core.server.elm.job.");
        RegisterBGType("J_TCustomerWrapper", "com.ralletor.bg.core.server.elm.job.");

        // com.ralletor.bg.core.server.todo.todoserver
        RegisterBGType("TD_TTodoWrapper", "com.ralletor.bg.core.server.todo.todoserver.");

        RegisterBGType("MS_TWrapper", "com.ralletor.bg.core.server.elm.ms.");
        RegisterBGType("MS_TNameWrapper", "com.ralletor.bg.core.server.elm.ms.");

        // com.ralletor.bg.core.expose.Frip2JDF.fph Internal types
        final String fphP = "com.ralletor.bg.core.expose.Frip2JDF.fph.";
        RegisterBGType("PL_TPlateSepWrapper", fphP);
        RegisterBGType("PL_TFlexoPlateWrapper", fphP);
        RegisterBGType("MQ_TQEntryWrapper", fphP);
        RegisterBGType("MQ_TMQWrapper", fphP);
        RegisterBGType("MQ_TMQSizeWrapper", fphP);


        // com.esko.server.buc.clt Internal types
        final String bucP = "com.esko.server.buc.clt.";
        RegisterBGType("BUC_TPoint", bucP);
        RegisterBGType("BUC_TAuth", bucP);
        RegisterBGType("BUC_TSite", bucP);

        // com.esko.server.snd.clt Internal types
        final String sndP = "com.esko.server.snd.clt.";
        RegisterBGType("SD_TJob", sndP);
        RegisterBGType("SD_TNestingSetting", sndP);
        RegisterBGType("SD_TStockEntry", sndP);
        RegisterBGType("SD_THis2Entry", sndP);

        // com.esko.server.dev.clt Internal types
        final String devP = "com.esko.server.dev.clt.";
        RegisterBGType("DEV_TDevice", devP);
        RegisterBGType("DEV_ENoLic", devP);
        RegisterBGType("DEV_EHttpException", devP);
        // A prefix ending in "$" builds a nested-class binary name, so DeviceNameExists resolves
        // to DEV_EException$DeviceNameExists in that package, the form Class.forName expects for a
        // nested class.
        final String devEx = devP + "DEV_EException$";
        RegisterBGType("DeviceNameExists", devEx);

        // com.esko.server.dev.tab Internal types
        final String tabP = "com.esko.server.dev.tab.";
        RegisterBGType("TAB_TOrderWrapper", tabP);
        RegisterBGType("TAB_TOneUpWrapper", tabP);
        RegisterBGType("TAB_TSheetWrapper", tabP);
        RegisterBGType("TAB_TJobWrapper", tabP);

        // com.esko.server.die.clt Internal types
        final String dieP = "com.esko.server.die.clt.";
        RegisterBGType("DIE_TDieWrapper", dieP);
        RegisterBGType("DIE_TGridWrapper", dieP);
        RegisterBGType("DIE_EException", dieP);
        final String dieEx = dieP + "DIE_EException$";
        RegisterBGType("DieNameExists", dieEx);
        RegisterBGType("GridNameExists", dieEx);

        // com.esko.server.ordermaterial.clt Internal types
        final String orderMaterialP = "com.esko.server.ordermaterial.clt.";
        RegisterBGType("OMAT_TOrderMaterialWrapper", orderMaterialP);
        RegisterBGType("OMAT_EException", orderMaterialP);
        final String orderMaterialEx = orderMaterialP + "OMAT_EException$";
        RegisterBGType("OrderMaterialNameExists", orderMaterialEx);

        // com.esko.server.printrun.clt Internal types
        final String prP = "com.esko.server.printrun.clt.";
        RegisterBGType("PR_TWrapper", prP);
        RegisterBGType("PR_TFrameWrapper", prP);


        // com.ralletor.bg.core.server.notify.server Internal types
        RegisterBGType("NTF_TFTPFile", "com.ralletor.bg.core.server.notify.server.");

        // com.ralletor.bg.core.server.products.bs.entity Internal types
        RegisterBGType("EntityBag", "com.ralletor.bg.core.server.products.bs.entity.");
        // This prefix has no trailing dot; RegisterBGType appends one, giving
        // ...bs.session.ProductFilter.
        RegisterBGType("ProductFilter", "com.ralletor.bg.core.server.products.bs.session");

        // com.ralletor.bg.core.server.products.bs.entity Internal types
        RegisterBGType("P_TStatus", "com.ralletor.bg.core.server.products.bs.entity.");
        RegisterBGType("DefaultInkSettings", "com.ralletor.bg.core.server.products.bs.entity.");

        // com.esko.wf.eng
        RegisterBGType("WF_TWFTokenWrapper", "com.esko.wf.eng.");
        RegisterBGType("WF_TWFTokenData", "com.esko.wf.eng.");

        // com.esko.core.predicate
        final String prdP = "com.esko.core.predicate.";

        RegisterBGType("BG_TStringRule", prdP);
        RegisterBGType("BG_TDateRule", prdP);
        RegisterBGType("BG_TChoiceRule", prdP);
        RegisterBGType("BG_TCompoundChoiceRule", prdP);
        RegisterBGType("BG_TURLRule", prdP);
        RegisterBGType("BG_TMeasureRule", prdP);
        RegisterBGType("BG_TComparisonPredicate", prdP);
        RegisterBGType("BG_TCompoundPredicate", prdP);
        RegisterBGType("BG_TExistsPredicate", prdP);
        RegisterBGType("BG_TSmartNameRule", prdP);


        // BGM_TProxy exceptions
        final String bpP = "com.ralletor.bg.core.server.bgmware.BGM_TProxy$";
        RegisterBGType("BGM_EException", bpP);
        RegisterBGType("BGM_ECannotChangeService", bpP);
        RegisterBGType("BGM_ECannotChangePassword", bpP);
        RegisterBGType("BGM_ECannotQueryService", bpP);
        RegisterBGType("BGM_EServerNotFound", bpP);
        RegisterBGType("BGM_EServerCouldNotStart", bpP);
        RegisterBGType("BGM_EShutdownInProgress", bpP);

        // CFS_TProxy
        final String cfP = "com.ralletor.bg.core.server.configserver.CFS_TProxy$";
        RegisterBGType("CFS_EConfigException", cfP);
        RegisterBGType("CFS_EIllegalPath", cfP);
        RegisterBGType("CFS_EValueNotSet", cfP);

        // Logon_TProxy
        final String logonP = "com.ralletor.bg.core.server.logonsrv.Logon_TProxy$";
        RegisterBGType("Logon_EException", logonP);
        RegisterBGType("BG_ECouldNotCreateUser", logonP);
        RegisterBGType("BG_ECouldNotDeleteUser", logonP);

        // FS_TProxy
        final String fsP = "com.ralletor.bg.core.server.fileserver.FS_TProxy$";
        RegisterBGType("BG_EFileInfoException", fsP);
        RegisterBGType("BG_ECouldNotGetFileInfo", fsP);

        // STAG_TProxy
        final String stagP = "com.esko.server.storeagent.client.STAG_TProxy$";
        RegisterBGType("STAG_EException", stagP);
        RegisterBGType("STAG_EDownloadFailed", stagP);
        RegisterBGType("STAG_EInstallFailed", stagP);
        RegisterBGType("STAG_ENoInternetAccess", stagP);
        RegisterBGType("STAG_EStoreDown", stagP);

        // CW_TProxy
        final String cwP = "com.ralletor.bg.core.server.containerserver.server.CW_TProxy$";
        RegisterBGType("CW_EException", cwP);
        RegisterBGType("CW_EAccessDeniedException", cwP);
        RegisterBGType("CW_EAccountDisabledException", cwP);
        RegisterBGType("CW_EAccountLockedOutException", cwP);
        RegisterBGType("CW_EAccountExpiredException", cwP);
        RegisterBGType("CW_ELogonFailureException", cwP);
        RegisterBGType("CW_EUnknownHostException", cwP);

        // AT_TProxy
        final String atP = "com.ralletor.bg.core.server.ticket.AT_TProxy$";
        RegisterBGType("AT_ETicketException", atP);
        RegisterBGType("AT_EIllegalPath", atP);
        RegisterBGType("AT_ENoSuchTicket", atP);

        final String sapP = "com.esko.server.sap.service.";
        RegisterBGType("FunctionParameterInfo", sapP);
        RegisterBGType("FunctionInfo", sapP);

        // Created after all registrations and left empty, so no class has interned keys until
        // SetInternKeyStringsForClass adds it.
        sInternKeyStringsForClass = new Vector<>(5);
        sClassLoader = BG_TBGTypes.class.getClassLoader();
    }

    /**
     * A prefix that ends in neither "." nor "$" gets "." appended, so "a.b" and "a.b." register
     * the same way, while "Outer$" keeps its nested-class form. Registering a name again replaces
     * its earlier prefix. A null name or prefix throws NullPointerException from intern or
     * endsWith.
     */
    public final static void RegisterBGType(final String className, final String packageName) {
        final String pName = (!packageName.endsWith(".") && !packageName.endsWith("$")) ? packageName + "." : packageName;
        sPackageTypes.put(className.intern(), pName);
    }

    /**
     * Expands the short name through GetBGFullClassNameFor and loads and initializes the class
     * through the current sClassLoader; an unregistered name is looked up under sPackage, and a
     * name with no matching class throws ClassNotFoundException.
     */
    final static Class GetBGClassFor(final String name) throws ClassNotFoundException {
        return Class.forName(GetBGFullClassNameFor(name), true, sClassLoader);
    }

    /**
     * A name with no registration falls back to sPackage, so "BG_TString" yields
     * "com.ralletor.bg.core.server.bgtypes.BG_TString". A null name throws, because Hashtable rejects
     * null keys.
     */
    final static String GetBGFullClassNameFor(final String name) {
        String pName = sPackageTypes.get(name);
        if (pName == null) pName = BG_TBGTypes.sPackage;
        return pName + name;
    }


    /**
     * Returns the previous setting so that a caller can restore it after a temporary change.
     */
    public static boolean SetStreamAnyDateClass(final boolean value) {
        final boolean retval = sStreamAnyDateClass;
        sStreamAnyDateClass = value;
        return retval;
    }

    /**
     * Checks run in order: null; then the sAnyTypes table, keyed by runtime class name, with any
     * List treated as Vector and any Map as Hashtable; then BG_IPackable; then Date subclasses if
     * enabled. An ArrayList becomes java.util.Vector and yields sAnyType_IPackable. A
     * java.sql.Timestamp is not in the table, so it yields sAnyType_IPackable only when
     * sStreamAnyDateClass is true, and sAnyType_Illegal otherwise.
     */
    final static byte GetAnyTypeForClass(final Object obj) {
        if (obj == null) return sAnyType_Null;
        String className = null;
        if (obj instanceof List) className = Vector.class.getName();
        else if (obj instanceof Map) className = Hashtable.class.getName();
        else className = obj.getClass().getName();
        // The table is checked first, so a listed class gets its table tag even if it also
        // implements BG_IPackable.
        final Byte type = (Byte) sAnyTypes.get(className);
        if (type != null) return type;
        if (obj instanceof BG_IPackable) return sAnyType_IPackable;
        if (sStreamAnyDateClass && obj instanceof Date) return sAnyType_IPackable;
        return sAnyType_Illegal;
    }

    /**
     * Matches exactly, using equals and case-sensitive comparison, against the names added through
     * SetInternKeyStringsForClass.
     */
    final static boolean GetInternKeyStringsForClass(final String classnam) {
        return sInternKeyStringsForClass.contains(classnam);
    }

    /**
     * Adding does not check for duplicates, and removing drops only the first equal entry, so a
     * name added twice stays listed after one removal.
     */
    public final static void SetInternKeyStringsForClass(final String className, final boolean add) {
        if (add)
            sInternKeyStringsForClass.addElement(className.intern());
        else
            sInternKeyStringsForClass.removeElement(className);
    }

    /**
     * Affects every later GetBGClassFor call; with a null loader, Class.forName uses the bootstrap
     * loader, which cannot see application classes.
     */
    public static void SetClassLoader(final ClassLoader cl) {
        sClassLoader = cl;
    }
}
