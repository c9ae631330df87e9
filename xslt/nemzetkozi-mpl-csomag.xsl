<?xml version="1.0" encoding="UTF-8"?>
<!--
	International parcel address label (MPL): one page per /dtos/nemzetkoziCsomagDto, with the
	ragszám barcode (ragszamPngBase64) and its human-readable form. europa-plus-csomag.xsl imports
	this sheet and changes only the title.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:param name="versionParam"/>
	<xsl:variable name="title" select="'Nemzetközi csomag (MPL)'"/>

	<xsl:template match="/">
		<fo:root font-family="DejaVu Sans" font-size="10pt">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin="12mm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<xsl:for-each select="/dtos/*">
				<fo:page-sequence master-reference="A4">
					<fo:flow flow-name="xsl-region-body">
						<xsl:apply-templates select="." mode="page"/>
					</fo:flow>
				</fo:page-sequence>
			</xsl:for-each>
		</fo:root>
	</xsl:template>

	<xsl:template name="row">
		<xsl:param name="label"/>
		<xsl:param name="value"/>
		<fo:table-row>
			<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="$label"/></fo:block></fo:table-cell>
			<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="$value"/></fo:block></fo:table-cell>
		</fo:table-row>
	</xsl:template>

	<xsl:template match="*" mode="page">
		<xsl:variable name="c" select="cn23Adatok"/>
		<fo:block font-size="14pt" font-weight="bold" space-after="3mm"><xsl:value-of select="$title"/> – címirat</fo:block>

		<fo:block text-align="center" space-after="1mm">
			<xsl:if test="ragszamPngBase64">
				<fo:external-graphic content-width="100mm" content-height="scale-to-fit" height="18mm" scaling="non-uniform">
					<xsl:attribute name="src">url('data:image/png;base64,<xsl:value-of select="ragszamPngBase64"/>')</xsl:attribute>
				</fo:external-graphic>
			</xsl:if>
		</fo:block>
		<fo:block text-align="center" font-size="12pt" font-weight="bold" space-after="4mm"><xsl:value-of select="humanReadableRagszam"/></fo:block>

		<fo:table table-layout="fixed" width="100%" border="0.5pt solid black" space-after="4mm">
			<fo:table-column column-width="50%"/>
			<fo:table-column column-width="50%"/>
			<fo:table-body>
				<fo:table-row>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold">Feladó / From</fo:block>
						<fo:block><xsl:value-of select="$c/feladoNev"/></fo:block>
						<fo:block><xsl:value-of select="$c/feladoUtca"/></fo:block>
						<fo:block><xsl:value-of select="concat($c/feladoIranyitoszam, ' ', $c/feladoVaros)"/></fo:block>
						<fo:block><xsl:value-of select="$c/feladoOrszag"/></fo:block>
						<fo:block>Tel.: <xsl:value-of select="feladoTelefon"/></fo:block>
						<fo:block>E-mail: <xsl:value-of select="feladoEmail"/></fo:block>
					</fo:table-cell>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold">Címzett / To</fo:block>
						<fo:block font-size="12pt" font-weight="bold"><xsl:value-of select="$c/cimzettNev"/></fo:block>
						<fo:block font-size="12pt"><xsl:value-of select="$c/cimzettUtca"/></fo:block>
						<fo:block font-size="12pt"><xsl:value-of select="concat($c/cimzettIranyitoszam, ' ', $c/cimzettVaros)"/></fo:block>
						<fo:block font-size="12pt" font-weight="bold"><xsl:value-of select="$c/cimzettOrszag"/></fo:block>
						<fo:block>Tel.: <xsl:value-of select="cimzettTelefon"/></fo:block>
						<fo:block>E-mail: <xsl:value-of select="cimzettEmail"/></fo:block>
					</fo:table-cell>
				</fo:table-row>
			</fo:table-body>
		</fo:table>

		<fo:table table-layout="fixed" width="100%" border="0.5pt solid black" space-after="4mm">
			<fo:table-column column-width="40%"/>
			<fo:table-column column-width="60%"/>
			<fo:table-body>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Típus'"/><xsl:with-param name="value" select="tipus"/></xsl:call-template>
				<xsl:call-template name="row">
					<xsl:with-param name="label" select="'Elsőbbségi / Priority'"/>
					<xsl:with-param name="value"><xsl:choose><xsl:when test="elsobbsegi = 'true'">igen / yes</xsl:when><xsl:otherwise>nem / no</xsl:otherwise></xsl:choose></xsl:with-param>
				</xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Bruttó tömeg / Gross weight'"/><xsl:with-param name="value" select="$c/teljesBruttoSuly"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Tartalom / Contents'"/><xsl:with-param name="value" select="$c/aruTartalom"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Érték / Value'"/><xsl:with-param name="value" select="$c/osszertek"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Értéknyilvánítás / Insured value'"/><xsl:with-param name="value" select="erteknyilvanitas"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Utánvétel / Cash on delivery'"/><xsl:with-param name="value" select="utanvetel"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Giro számlaszám'"/><xsl:with-param name="value" select="giroSzamlaszam"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Postai díj / Postage'"/><xsl:with-param name="value" select="postaiDij"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Feladás dátuma / Date'"/><xsl:with-param name="value" select="feladasDatuma"/></xsl:call-template>
			</fo:table-body>
		</fo:table>

		<xsl:if test="vamAdat">
			<fo:block font-weight="bold" space-after="1mm">Vámáru / Customs contents</fo:block>
			<xsl:for-each select="vamAdat">
				<fo:block><xsl:value-of select="concat(aruDb, ' × ', aruNev, ' – ', aruSuly, ' g – ', aruErtek, ' ', valutanem, ' – ', vamTarifakod, ' – ', aruOrszag)"/></fo:block>
			</xsl:for-each>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
