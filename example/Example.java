import java.io.File;

import spark.data.SV;
import spark.data.io.JSONWriter;
import spark.data.io.SONWriter;

/**
 * Loads the .json or .son file named on the command line and prints it as JSON and as SON.
 */
public class Example
{
	public static void main(String[] args)
	{
		SV value = SV.url(new File(args[0]).toURI().toString());
		System.out.println(new JSONWriter().toString(value));
		System.out.println(new SONWriter().toString(value));
	}
}
