// Stand-in for the container library's description of a weblogic.* server: an empty description of that kind.
package com.raldevik.container.impl.weblogic9;

import com.raldevik.container.impl.BlankContainerInformation;

public class Weblogic9ContainerInformation extends BlankContainerInformation {
}
