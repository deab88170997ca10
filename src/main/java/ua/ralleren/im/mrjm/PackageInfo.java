/*
 * Keeps a fixed registry of packet types, where each entry pairs a type code with a name and the
 * ordered classes of the body fields that follow the header. MrimListener looks up each incoming
 * header's type here and parses the body in that order. MrimPackage checks outgoing fields against
 * the same list, and MrimUtils uses the name when logging. The registry is filled once in the
 * static initializer and only read afterwards, and a missing code gives null from getPackageInfo.
 */
package ua.ralleren.im.mrjm;

import java.util.HashMap;

/**
 * Mail.ru IM
 * Contains info about package types
 * @see		MrimProtocol
 * @see		PackageData
 */
public class PackageInfo {
  private long code;
  private String name;
  /**
   * Ordered wire layout of the body, where an empty array means a header-only packet such as PING.
   * For received types only these leading fields are parsed, so trailing bytes, as in
   * CONTACT_LIST2, are left to the handler.
   */
  private Class[] fields;
  /**
   * Type codes stored at header offset 12. They are int so that MrimListener's switch can use them
   * as case labels after casting getCode to int. Each one declared here also has an entry in proto
   * below; a new code needs one too, or it is treated as unknown.
   */
  public final static int HELLO = 0x00001001;
  public final static int HELLO_ACK = 0x00001002;
  public final static int LOGIN_ACK = 0x00001004;
  public final static int LOGIN_REJ = 0x00001005;
  public final static int PING = 0x00001006;
  public final static int MESSAGE = 0x00001008;
  public final static int MESSAGE_ACK = 0x00001009;
  public final static int MESSAGE_RECV = 0x00001011;
  public final static int MESSAGE_STATUS = 0x00001012;
  public final static int USER_STATUS = 0x0000100f;
  public final static int LOGOUT = 0x00001013;
  public final static int CONNECTION_PARAMS = 0x00001014;
  public final static int USER_INFO = 0x00001015;
  public final static int ADD_CONTACT = 0x00001019;
  public final static int ADD_CONTACT_ACK = 0x0000101a;
  public final static int MODIFY_CONTACT = 0x0000101b;
  public final static int MODIFY_CONTACT_ACK = 0x0000101c;
  public final static int OFFLINE_MESSAGE_ACK = 0x0000101d;
  public final static int DELETE_OFFLINE_MESSAGE = 0x0000101e;
  public final static int AUTHORIZE = 0x00001020;
  public final static int AUTHORIZE_ACK = 0x00001021;
  public final static int CHANGE_STATUS = 0x00001022;
  public final static int GET_MPOP_SESSION = 0x00001024;
  public final static int MPOP_SESSION = 0x00001025;
  public final static int WP_REQUEST = 0x00001029;
  public final static int ANKETA_INFO = 0x00001028;
  public final static int MAILBOX_STATUS = 0x00001033;
  public final static int CONTACT_LIST2 = 0x00001037;
  public final static int LOGIN2 = 0x00001038;

  /**
   * Keyed by Long. getPackageInfo takes a long, so int constants widen before boxing and still
   * match.
   */
  private static HashMap<Long, PackageInfo> packagesInfo;

  static {
    // n and s are shorthands for the two field kinds used in every layout below.
    Class n = NumberData.class, s = StringData.class;
    // A declared layout must not be longer than what the server sends for that type. The listener
    // reads each declared field from the body, and a missing one throws and ends the listener
    // thread.
    PackageInfo[] proto = new PackageInfo[]{new PackageInfo(HELLO, "HELLO"),
                                            new PackageInfo(HELLO_ACK, "HELLO_ACK", new Class[]{n}),
                                            new PackageInfo(LOGIN_ACK, "LOGIN_ACK", new Class[]{}),
                                            new PackageInfo(LOGIN_REJ, "LOGIN_REJ", new Class[]{s}),
                                            new PackageInfo(PING, "PING"),
                                            new PackageInfo(MESSAGE, "MESSAGE", new Class[]{n, s, s, s}),
                                            new PackageInfo(MESSAGE_ACK, "MESSAGE_ACK", new Class[]{n, n, s, s}),
                                            new PackageInfo(MESSAGE_RECV, "MESSAGE_RECV", new Class[]{s, n}),
                                            new PackageInfo(MESSAGE_STATUS, "MESSAGE_STATUS", new Class[]{}),
                                            new PackageInfo(USER_STATUS, "USER_STATUS", new Class[]{n, s}),
                                            new PackageInfo(LOGOUT, "LOGOUT", new Class[]{}),
                                            new PackageInfo(CONNECTION_PARAMS, "CONNECTION_PARAMS", new Class[]{}),
                                            new PackageInfo(USER_INFO, "USER_INFO", new Class[]{s, s, s, s, s, s}),
                                            new PackageInfo(ADD_CONTACT, "ADD_CONTACT", new Class[]{n, n, s, s, s}),
                                            new PackageInfo(ADD_CONTACT_ACK, "ADD_CONTACT_ACK", new Class[]{n}),
                                            new PackageInfo(MODIFY_CONTACT, "MODIFY_CONTACT", new Class[]{n, n, n, s, s, s}),
                                            new PackageInfo(MODIFY_CONTACT_ACK, "MODIFY_CONTACT_ACK", new Class[]{}),
                                            new PackageInfo(OFFLINE_MESSAGE_ACK, "OFFLINE_MESSAGE_ACK", new Class[]{n, n, s}),
                                            new PackageInfo(DELETE_OFFLINE_MESSAGE, "DELETE_OFFLINE_MESSAGE", new Class[]{n, n}),
                                            new PackageInfo(AUTHORIZE, "AUTHORIZE", new Class[]{s}),
                                            new PackageInfo(AUTHORIZE_ACK, "AUTHORIZE_ACK", new Class[]{s}),
                                            new PackageInfo(CHANGE_STATUS, "CHANGE_STATUS", new Class[]{n}),
                                            new PackageInfo(GET_MPOP_SESSION, "GET_MPOP_SESSION", new Class[]{}),
                                            new PackageInfo(MPOP_SESSION, "MPOP_SESSION", new Class[]{}) ,
                                            new PackageInfo(WP_REQUEST, "WP_REQUEST", new Class[]{}),
                                            new PackageInfo(ANKETA_INFO, "ANKETA_INFO", new Class[]{}),
                                            new PackageInfo(MAILBOX_STATUS, "MAILBOX_STATUS", new Class[]{}),
                                            new PackageInfo(CONTACT_LIST2, "CONTACT_LIST2", new Class[]{n, n, s, s}),
                                            new PackageInfo(LOGIN2, "LOGIN2", new Class[]{s, s, n, s})
                                           };
     packagesInfo = new HashMap<Long, PackageInfo>();
     for(PackageInfo info : proto) {
       // The codes are distinct, so no entry replaces another. A duplicate code would keep only
       // the later entry.
       packagesInfo.put(info.getCode(), info);
     }
  }

  PackageInfo(long code, String name, Class[] fields) {
    this.code = code;
    this.name = name;
    this.fields = fields;
  }

  PackageInfo(long code, String name) {
    this.code = code;
    this.name = name;
    // Same as an empty field array, so packets of these types serialize to the bare 44-byte
    // header.
    this.fields = new Class[0];
  }

  public long getCode() { return code; }

  public String getName() { return name; }

  public Class[] getFields() { return fields; }

  public static PackageInfo getPackageInfo(long num) {
    // Returns null for codes not registered above. Callers that pass the result on without
    // checking, such as the MrimPackage(long) constructor, fail there.
    return packagesInfo.get(num);
  }

}
