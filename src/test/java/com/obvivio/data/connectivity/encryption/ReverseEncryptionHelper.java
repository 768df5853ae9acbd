package com.obvivio.data.connectivity.encryption;

import org.eclipse.birt.report.model.api.extension.IEncryptionHelper;

/**
 * Test encryption extension "reverse": reverses the string both ways.
 */
public class ReverseEncryptionHelper implements IEncryptionHelper
{
	public String encrypt( String string )
	{
		return new StringBuilder( string ).reverse( ).toString( );
	}

	public String decrypt( String string )
	{
		return encrypt( string );
	}
}
