package com.raldevik.nanoagent.utils;

import com.raldevik.util.UriBuilder;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * mapURI returns nothing, so the mapping is written into the given UriBuilder, which callers read
 * back afterwards.
 */
public interface UriMapper {
	/**
	 * Maps generic URL represented by the {@code UriBuilder} with details to
	 * container specific URI represented by the {@code UriBuilder}.
	 * 
	 * @param genre - type of an endpoint. This is useful for the mapper to
	 *   decide how to map a generic url to container specific URI
	 * @param details - is an instance of UriBuilder with generic url details
	 *   which are mapped to container specific values
	 */
	void mapURI(EndpointGenre genre, UriBuilder details);
	
	MapperAlgorithm getAlgorithm();
}
