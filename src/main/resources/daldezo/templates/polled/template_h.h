<#assign guard = api?upper_case + "_H">
/**
 * ${api}.h: SPI master driver for MSSP${model.instanceNumber}, polled.
 */

#ifndef ${guard}
#define ${guard}

#include <stdint.h>

<#list model.initializers as init>
void ${api}_${init.name}(void);
</#list>

/** Sends a byte and returns the byte received meanwhile. */
uint8_t ${api}_Exchange8bit(uint8_t data);

#endif
