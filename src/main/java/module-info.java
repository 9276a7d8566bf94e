/**
 * Declares the module, which needs JDBC and exports the service and parameter packages.
 */
module com.ht.imageservice {
	requires java.sql;
	requires java.base;
	
	exports com.ht.imageservice;
	exports com.ht.imageservice.param;
}
