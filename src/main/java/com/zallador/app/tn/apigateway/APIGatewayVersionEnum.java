/*
 * Lists the known gateway releases, each with a numeric value, a URL path segment and display
 * text. VERSION_COMPARATOR orders the constants by value, and identifyMaxVersionEum maps a number
 * to the highest constant not above it.
 */
package com.zallador.app.tn.apigateway;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;

public enum APIGatewayVersionEnum {
	
	V101(10.1,"/v102","10.1"),
	V103(10.3,"/v103","10.3"),
	UNSUPPORTED(0.0,null,"undefined");
	
	private double value;
	private String path;
	private String version;
	
	APIGatewayVersionEnum(double value,String path,String version){
		this.value = value;
		this.path = path;
		this.version = version;
	}
	
	public double getValue() {
		return value;
	}

	public String getPath() {
		return path;
	}
	
	public String getVersion() {
		return version;
	}	

	private static final Set<APIGatewayVersionEnum> versionEnumSet = EnumSet.allOf(APIGatewayVersionEnum.class);
	
	public static final Comparator<APIGatewayVersionEnum> VERSION_COMPARATOR = (e1,e2) ->{
        		if ( e1.value < e2.value ) return -1;
        		else if ( e1.value > e2.value ) return 1;
        		else return 0;};
        		
    /**
     * For example, 10.2 gives V101 and 10.5 gives V103, while 9.0 leaves only UNSUPPORTED (0.0) in
     * the filter; a negative value matches nothing and also gives UNSUPPORTED.
     */
    public static APIGatewayVersionEnum identifyMaxVersionEum(double value) {
        	return versionEnumSet.stream()
        			.filter( (en) -> en.value <= value)
        			.max(VERSION_COMPARATOR)
        			.orElse(UNSUPPORTED);
    }
	
}
