/*
 * Holds request authentication settings: a type string that defaults to "noauth", plus one
 * pre-built settings object per scheme, so none of them starts out null.
 */
package cn.obdara.deprecated.upload.auth;

import lombok.Data;

@Data
public class Auth {
    private String type="noauth";
    private Kv kv=new Kv();
    private Bearer bearer=new Bearer();
    private Basic basic=new Basic();
    private Digest digest=new Digest();
    private Hawk hawk=new Hawk();
    private Awsv4 awsv4=new Awsv4();
    private Ntlm ntlm=new Ntlm();
    private Edgegrid edgegrid=new Edgegrid();
    private Oauth1 oauth1=new Oauth1();
}
